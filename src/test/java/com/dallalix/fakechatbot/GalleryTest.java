/*
 * Checks the picture picker against a MediaStore that MediaStoreProvider.install fills before each
 * launch. The All tab shows pictures in a four-column grid, newest first; the Albums tab groups
 * them by bucket, and an album's row opens only its own pictures. The grid shows images, not
 * paths, so pictures() learns each shown path by tapping it and reading the result intent. Each
 * open replaces the store and the activity, so one test can try several sets of pictures.
 */
package com.dallalix.fakechatbot;

import static com.dallalix.fakechatbot.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private Gallery gallery;

    private void open(String... pathsAndAlbums) {
        // Installed before the activity is built, because the gallery queries the store as it
        // starts.
        MediaStoreProvider.install(pathsAndAlbums);
        gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // Lets the queued loading run so the list is filled before it is read.
        Ui.idle(0);
    }

    private void openFourPictures() {
        open("/p/1.jpg", "Camera", "/p/2.jpg", "Screenshots", "/p/3.jpg", "Camera", "/p/4.jpg", "Downloads");
    }

    private RecyclerView list() {
        return gallery.findViewById(R.id.RecyclerViewID);
    }

    private void albumsTab() {
        ((TabLayout) gallery.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Ui.idle(0);
    }

    /** The path each shown picture hands back when tapped. */
    private List<String> pictures() {
        assertEquals(4, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            // Each tap sets the result and finishes, but the activity object stays usable, so the
            // loop can tap every row.
            row(list(), i).performClick();
            paths.add(shadowOf(gallery).getResultIntent().getStringExtra("GalleryPic"));
        }
        return paths;
    }

    /** Each album row as shown: name and picture count. */
    private List<String> albums() {
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            albums.add(((TextView) row(list(), i).findViewById(R.id.textAlbum)).getText() + "|"
                    + ((TextView) row(list(), i).findViewById(R.id.textSizee)).getText());
        }
        return albums;
    }

    @Test
    public void opensOnAllPicturesNewestFirst() {
        openFourPictures();
        // The reverse of the order in which install added them.
        assertEquals(Arrays.asList("/p/4.jpg", "/p/3.jpg", "/p/2.jpg", "/p/1.jpg"), pictures());
    }

    @Test
    public void albumsTabListsEachBucketWithItsCount() {
        openFourPictures();
        albumsTab();
        // Sorted by album name; Camera counts 1.jpg and 3.jpg.
        assertEquals(Arrays.asList("Camera|2", "Downloads|1", "Screenshots|1"), albums());
    }

    @Test
    public void oneAlbumOrNoneAtAll() {
        open("/p/1.jpg", "Camera", "/p/2.jpg", "Camera");
        albumsTab();
        assertEquals(Arrays.asList("Camera|2"), albums());

        // An empty store still opens, with no album rows.
        open();
        albumsTab();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void anAlbumShowsItsPicturesAndBackReturnsToTheAlbums() {
        openFourPictures();
        albumsTab();
        row(list(), 0).performClick();
        Ui.idle(0);
        gallery.onBackPressed();
        // Back inside an album returns to the album list instead of closing the picker.
        assertFalse(gallery.isFinishing());
        assertEquals(Arrays.asList("Camera|2", "Downloads|1", "Screenshots|1"), albums());

        row(list(), 0).performClick();
        Ui.idle(0);
        assertEquals(Arrays.asList("/p/3.jpg", "/p/1.jpg"), pictures());

        // A picture in the storage root has no album name, and an album of its own.
        open("/p/1.jpg", null, "/p/2.jpg", "Camera");
        albumsTab();
        // The null bucket shows as an empty name and comes before Camera.
        assertEquals(Arrays.asList("|1", "Camera|1"), albums());
        row(list(), 0).performClick();
        Ui.idle(0);
        assertEquals(Arrays.asList("/p/1.jpg"), pictures());
    }

    @Test
    public void tappingAPictureClosesWithItsPath() {
        openFourPictures();
        row(list(), 1).performClick();
        assertTrue(gallery.isFinishing());
        // The picker closes with result code 3 and the path under GalleryPic.
        assertEquals(3, shadowOf(gallery).getResultCode());
        assertEquals("/p/3.jpg", shadowOf(gallery).getResultIntent().getStringExtra("GalleryPic"));
    }
}
