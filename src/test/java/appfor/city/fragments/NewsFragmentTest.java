/*
 * Tests news-tab paging and refresh, and the category list activity. logged counts how often a
 * request line appears in the backend's log file, so a test can record a count, act, and wait for
 * the count to grow. pullToRefresh calls the SwipeRefreshLayout's listener through reflection. The
 * tab test scrolls to the last row to trigger the next page, then pulls to reload the first page;
 * the activity test opens one category with items and one without.
 */
package appfor.city.fragments;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.activities.NewsListActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

public class NewsFragmentTest extends AppTest {

    /** How often the backend replacement (started by AppTest) logged this request. */
    static int logged(String request) {
        try {
            // The log path is the backend.keystore system property with .log appended. A split
            // with limit -1 keeps trailing empty pieces, so n matches give n+1 parts: text that
            // ends in the request gives 2 parts and a count of 1. The request is used as a regex,
            // so characters such as . or ? are pattern syntax. ISO-8859-1 maps every byte to a
            // char, so decoding cannot fail.
            return new String(Files.readAllBytes(Path.of(System.getProperty("backend.keystore") + ".log")), ISO_8859_1).split(request, -1).length - 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /** Pulls the tab's list down as a user does: its SwipeRefreshLayout calls its listener. */
    static void pullToRefresh(View tab) throws Exception {
        // mListener is a private field of the library class. Reading it fires the refresh callback
        // without a touch gesture, and this breaks if the library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.swipe_container))).onRefresh();
    }

    @Test
    public void newsTabShowsFirstPageAndAsksForNextAtTheEnd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsFragment).findFirst().get().getView().findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() > 0);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Jarmok prilákal tisíce návštevníkov", title(list, 0));
        // The log line expected for the next-page request.
        String nextPage = "GET /api/news/items/50/3/0 -> 200";
        int before = logged(nextPage);
        // Reaching the last of three rows makes the tab request the next page.
        list.scrollToPosition(2);
        waitUntil(() -> logged(nextPage) > before);

        // a pull reloads the first page instead of appending
        String firstPage = "GET /api/news/items/50/0/0 -> 200";
        int loads = logged(firstPage);
        // The list's parent is passed as the view in which the swipe container is looked up.
        pullToRefresh((View) list.getParent());
        // Returning to three items shows that the reload replaced the list instead of appending to
        // it.
        waitUntil(() -> logged(firstPage) > loads && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void listActivityShowsItsCategoryOrEmptyView() {
        // The activity takes the category id as the id extra.
        NewsListActivity waste = Robolectric.buildActivity(NewsListActivity.class, new Intent().putExtra("id", 2)).setup().get();
        RecyclerView list = waste.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("Zber veľkoobjemového odpadu", title(list, 0));

        // This category id has no items, so the empty view replaces the list.
        NewsListActivity none = Robolectric.buildActivity(NewsListActivity.class, new Intent().putExtra("id", 9)).setup().get();
        waitUntil(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.list).getVisibility());
    }
}
