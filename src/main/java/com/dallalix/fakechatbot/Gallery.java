/*
 * Picks an image from the device's media store and returns its file path to the caller. Three
 * loaders share one item list and one RecyclerView: getPictures fills a four-column grid with
 * every image, getAlbumPictures builds one row per album, and callAlbmimgs shows one album's
 * images. Each loader clears the list, sets a new layout manager and attaches a fresh MyAdapter.
 * The atTopLevel flag records whether an album is open, so back returns to the album list. Tapping
 * a picture finishes with result code 3 and the path in the GalleryPic extra.
 */
package com.dallalix.fakechatbot;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * False only while one album's pictures are shown; onBackPressed reads it to reload the album
     * list instead of leaving.
     */
    private boolean atTopLevel = true;
    /**
     * Reused by each loader and closed before that loader attaches its adapter.
     */
    private Cursor cursor;

    /**
     * Shared by all three loaders and read by MyAdapter; each loader clears it before refilling,
     * so it holds only the current view's items.
     */
    private List<MsgType> mRecyclerViewItems = new ArrayList<>();
    private RequestOptions requestOptions = new RequestOptions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        requestOptions = requestOptions.transform( new RoundedCorners(50));
        TabLayout mTab = findViewById(R.id.tab_layout);

        // Tab 0 reloads all pictures and tab 1 the album list. Reselecting a tab does nothing, so
        // while an album is open only the back key returns to the list.
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0: {
                        getPictures();
                        break;
                    }
                    case 1: {
                        getAlbumPictures();
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        recyclerView = findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);


        // Shows the all-pictures grid at start.
        getPictures();
    }


    /**
     * Lists every image path, newest first by descending _ID, as picture items in a four-column
     * grid.
     */
    public void getPictures() {
        mRecyclerViewItems.clear();

        atTopLevel = true;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);

        String[] columns = {MediaStore.Images.Media.DATA};


        cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                MediaStore.Images.Media._ID + " DESC");


        // A null cursor or zero rows leave the list empty, so the new adapter shows an empty grid.
        // Column 0 is the DATA path, the only column requested.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                AddPictures mPictures = new AddPictures(cursor.getString(0));
                mRecyclerViewItems.add(mPictures);
                cursor.moveToNext();
            }


        }
        if (cursor != null) {
            cursor.close();
        }


        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Builds one album row per distinct bucket name, in ascending name order. Each row carries the
     * album's picture count and a cover path, in a single-column list.
     */
    private void getAlbumPictures() {

        atTopLevel = true;

        mRecyclerViewItems.clear();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,};

        String AlbumName = "";
        String FirstPicture = "";
        int preAbumCount = 0;

        cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC");


        if (cursor != null && cursor.getCount() > 0) {
            // getColumnIndexOrThrow throws if the column is absent instead of returning -1.
            final int BUCKET_NAME = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            cursor.moveToFirst();
            AlbumName = cursor.getString(BUCKET_NAME);
            // Rows are sorted by album name, so a change of name closes the previous album
            while (!cursor.isAfterLast()) {
                // Example with sorted buckets A, A, B: rows 1 and 2 raise the count to 2. Row 3
                // differs, so (A, second path, "2") is added, the name becomes B and the count
                // resets. It then rises to 1, and because row 3 is last, (B, third path, "1") is
                // added.
                if (!TextUtils.equals(AlbumName, cursor.getString(BUCKET_NAME))) {

                    // The count is passed as text, made by appending an empty string.
                    AddAlbums mAlbum = new AddAlbums(AlbumName,FirstPicture, preAbumCount + "");
                    mRecyclerViewItems.add(mAlbum);

                    AlbumName = cursor.getString(BUCKET_NAME);
                    preAbumCount = 0;

                }
                preAbumCount++;
                // Overwritten on every row, so the cover is the album's last row in cursor order;
                // the query sorts only by name, so that order within an album is not set by it.
                FirstPicture = cursor.getString(0);

                // The final album has no later name change to close it, so it is added here; a
                // one-row result yields a single album with count 1.
                if (cursor.isLast()) {
                    AddAlbums mAlbum = new AddAlbums(cursor.getString(BUCKET_NAME),FirstPicture, preAbumCount + "");
                    mRecyclerViewItems.add(mAlbum);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the pictures of the album named AlbumNm, newest first. It queries every image and
     * keeps the rows whose bucket name matches, so buckets that share a display name are shown
     * together.
     */
    public void callAlbmimgs(final String AlbumNm) {

        mRecyclerViewItems.clear();

        // Marks that an album is open, so back reloads the album list.
        atTopLevel = false;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);

        String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                MediaStore.Images.Media._ID + " DESC");

        if (cursor != null && cursor.getCount() > 0) {

            int BUCKET_NAME = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // TextUtils.equals treats two nulls as equal, so a null album name matches images
                // that have no bucket name.
                if (TextUtils.equals(AlbumNm, cursor.getString(BUCKET_NAME))) {
                    AddPictures mPictures = new AddPictures(cursor.getString(0));
                    mRecyclerViewItems.add(mPictures);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

    }


    /**
     * Renders the shared item list. The view type comes from each item's getMsgType, so picture
     * and album items get different layouts and bindings.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return mRecyclerViewItems.get(position).getMsgType();
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());


            switch (viewType) {

                case MsgType.Type_Gpics: {
                    View view = inflater.inflate(R.layout.gallery_img_list, parent, false);
                    return new ViewHolder(view,viewType);
                }
                case MsgType.Type_Galbums: {
                    View view = inflater.inflate(R.layout.gl_album, parent, false);
                    return new ViewHolder(view,viewType);
                }
                // Any other type gets the picture layout, but onBindViewHolder binds nothing for
                // it.
                default:
                    View view = inflater.inflate(R.layout.gallery_img_list, parent, false);
                    return new ViewHolder(view,viewType);
            }


        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            switch (getItemViewType(position)) {

                case MsgType.Type_Gpics: {
                    final AddPictures picture = (AddPictures) mRecyclerViewItems.get(position);

                    // Both the disk cache and the memory cache are skipped, so each bind loads the
                    // file again.
                    Glide.with(Gallery.this).load(picture.getPictures())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(holder.MsgImg);

                    holder.MsgImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The caller receives the chosen path in the GalleryPic extra under
                            // result code 3, and this screen closes.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("GalleryPic", picture.getPictures());
                            setResult(3,returnIntent);
                            finish();


                        }
                    });
                    break;
                }

                case MsgType.Type_Galbums: {
                    final AddAlbums album = (AddAlbums) mRecyclerViewItems.get(position);


                    Glide.with(Gallery.this).load(album.getFirstPic())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(holder.MsgImg);
                    holder.AbText.setText(album.getAlbumName());
                    holder.TextSize.setText(album.getAlbumSize());

                    // The whole album row is clickable and replaces the list with that album's
                    // pictures.
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callAlbmimgs(album.getAlbumName());
                        }
                    });
                    break;
                }

            }
        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView MsgImg;
            private View layout;
            private TextView AbText,TextSize;

            ViewHolder(View itemView, int viewType) {
                super(itemView);
                MsgImg = itemView.findViewById(R.id.imageView);

                // layout, AbText and TextSize are set only for album rows; picture rows leave them
                // null.
                if(viewType==MsgType.Type_Galbums){
                    layout = itemView;
                    AbText = itemView.findViewById(R.id.textAlbum);
                    TextSize = itemView.findViewById(R.id.textSizee);
                }

            }
        }

    }


    /**
     * Inside an album, back reloads the album list; in the other views the activity closes as
     * usual.
     */
    @Override
    public void onBackPressed() {
        if (atTopLevel == false) {
            getAlbumPictures();
        } else {
            super.onBackPressed();
        }

    }
}
