/*
 * Opens the gallery screen for one id under the gallery method and checks the grid, the
 * single-image case, and error and offline handling. Tapping an image starts the pager screen. The
 * test builds that screen from the started intent to check its page count and the page it opens
 * on.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GalleryGridDetailActivityTest extends AppTest {

    /**
     * Every test here begins after startApp has run.
     */
    @Before
    public void storePartner() {
        startApp();
    }

    /** Opened as Helper.setItemDetail opens a gallery of the gallery tab. */
    private static GalleryGridDetailActivity open(int id) {
        return Robolectric.buildActivity(GalleryGridDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GalleryGridDetailActivity.class).putExtra("id", id).putExtra("method", "app_menu_module_gallery")).setup().get();
    }

    private static String text(GalleryGridDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gridOpensPagerAtTappedImage() {
        GalleryGridDetailActivity gallery = open(1);
        GridView grid = gallery.findViewById(R.id.gallery);
        // Grid cells exist only after the adapter has the loaded images, so waiting for three
        // cells also means the title and description are filled.
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("Jarmok 2026", text(gallery, R.id.title));
        assertEquals("Fotografie z jarmoku.", text(gallery, R.id.description));
        assertEquals("Galéria - 3 fotografií", text(gallery, R.id.gallery_title));

        // Tapping the second cell must open the pager on index 1, with all three images as pages.
        grid.getChildAt(1).performClick();
        GalleryDetailActivity pager = Robolectric.buildActivity(GalleryDetailActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
    }

    @Test
    public void singleImageOpensPager() {
        GalleryGridDetailActivity gallery = open(2);
        // A gallery with one image hides the grid title and shows one large image instead.
        waitUntil(() -> gallery.findViewById(R.id.gallery_one).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_title).getVisibility());

        gallery.findViewById(R.id.gallery_one).performClick();
        GalleryDetailActivity pager = Robolectric.buildActivity(GalleryDetailActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void offlineCopyAndServerError() {
        // Id 99 has no item, so the server's not-found message is expected in an alert.
        open(99);
        waitUntil(() -> alertText() != null);
        assertEquals("Položka 99 nebola nájdená", alertText());
        // Opening id 2 online stores its copy, and the offline open below shows it again. Id 1 is
        // not loaded in this test, so offline it has no copy and the non_cache alert appears.
        GalleryGridDetailActivity online = open(2);
        // The title fills only after the response arrives, so the wait makes sure the copy is
        // stored before going offline.
        waitUntil(() -> !text(online, R.id.title).isEmpty());
        setOffline();

        assertEquals("Nová lávka", text(open(2), R.id.title));
        open(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.non_cache), alertText());
    }
}
