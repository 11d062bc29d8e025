/*
 * Serves image queries under the MediaStore authority from an in-memory SQLite table, so the
 * gallery code runs against known pictures. install registers the provider, whose onCreate makes a
 * fresh empty table, and then fills it. query hands projection, selection and sort order straight
 * to SQLite, so the app's own column names and ordering work unchanged.
 */
package com.dallalix.fakechatbot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The host's part in the tests: the device's MediaStore, with pictures kept in memory, answering
 * the queries the app makes with their columns and sort order.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Static so that install can fill the table the registered instance has just made; each
     * install replaces it.
     */
    private static SQLiteDatabase images;

    /** Registers the provider holding one picture per pair of path and album, _ID counting from 1. */
    static void install(String... pathsAndAlbums) {
        // Must come before the inserts, since registering runs onCreate, which sets images to a
        // new empty database.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < pathsAndAlbums.length; i += 2) {
            // Reads pairs, so an odd count throws on the last path; a null album is stored as
            // NULL.
            images.execSQL("INSERT INTO images (_data, bucket_display_name) VALUES (?, ?)",
                    new Object[] {pathsAndAlbums[i], pathsAndAlbums[i + 1]});
        }
    }

    @Override
    public boolean onCreate() {
        images = SQLiteDatabase.create(null);
        images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri is not looked at: every query reads the one images table.
        return images.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any write through the provider throws, so the store holds only what install put in.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
