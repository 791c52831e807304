/*
 * Drives MainActivity through Robolectric to check two tabs: a content menu tree and a CMS page.
 * Each test starts with tab, which builds the activity from AppTest's start intent, moves the view
 * pager to a fixed page, and waits until the matching fragment's view has a height. The helpers
 * row, text and back then read adapter rows, read label text and send Back presses against the
 * shared main field, so tab must run before any of them.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.activities.GalleryGridDetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContentFragmentTest extends AppTest {

    /**
     * Set by tab and read by back and by the started-activity checks; it stays null until tab
     * runs.
     */
    private MainActivity main;

    private View tab(int index, Class<? extends Fragment> type) {
        main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Takes the first attached fragment of the requested class; get() throws if the pager has
        // not created one, for example when index points at another module.
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
        // A nonzero height means the fragment has been measured, so its list and views are ready
        // to read.
        waitUntil(() -> tab.getHeight() > 0);
        return tab;
    }

    private static View row(ListView list, int index) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so any row can
        // be inspected or clicked through the listeners the adapter attaches.
        return list.getAdapter().getView(index, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void back() {
        // Down and up are both dispatched, so the activity sees a full Back press and pops one
        // menu level or finishes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void contentMenuOpensLevelsPagesAndLinks() {
        ListView list = tab(15, ContentFragment.class).findViewById(R.id.list);
        // The root level has three entries: a submenu, a page and a link.
        assertEquals(3, list.getAdapter().getCount());

        row(list, 0).performClick();
        assertEquals("Symboly obce", text(row(list, 1), R.id.title));
        row(list, 0).performClick();
        // A leaf page starts an activity that carries the menu module name and the item id as
        // extras.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("app_menu_module_content", page.getStringExtra("method"));
        assertEquals(1, page.getIntExtra("id", 0));
        back();
        assertEquals(3, list.getAdapter().getCount());
        row(list, 2).performClick();
        assertEquals("https://app.townportal.example/", shadowOf(main).getNextStartedActivity().getDataString());
        // five levels down, Back still finds its way to the root
        row(list, 0).performClick();
        // Together with the click above, this makes five clicks at indexes 0, 2, 0, 0, 0.
        for (int index : new int[]{2, 0, 0, 0}) row(list, index).performClick();
        assertEquals("Zápisnica", text(row(list, 0), R.id.title));
        back();
        assertEquals("Január", text(row(list, 0), R.id.title));
        back();
        assertEquals(3, list.getAdapter().getCount());
        back();
        // Back at the root finishes the activity instead of leaving it open.
        assertTrue(main.isFinishing());
    }

    @Test
    public void cmsTabShowsItsPage() {
        View page = tab(23, CmsFragment.class);
        waitUntil(() -> text(page, R.id.title).length() > 0);
        assertEquals("Úradné hodiny", text(page, R.id.title));
        // a one-image gallery: its picture opens the gallery
        waitUntil(() -> page.findViewById(R.id.gallery_one).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        page.findViewById(R.id.gallery_one).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryGridDetailActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("id", 0));
    }
}
