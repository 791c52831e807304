/*
 * Tests the publishing tab end to end, reusing helpers from ContactFragmentTest, EventFragmentTest
 * and NewsFragmentTest. It checks the two rows, opens the first one in DetailActivity, and
 * unchecks a filter category. It then builds a new activity to show that this tab's saved choice
 * is kept apart from the events tab's. A pull to refresh must leave one item instead of appending,
 * and unchecking a second category leaves no items and shows the empty view.
 */
package appfor.city.fragments;

import static appfor.city.fragments.ContactFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.AppTest;
import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PublishingFragmentTest extends AppTest {

    @Test
    public void publishingTabListsFiltersAndOpensDetail() throws Exception {
        MainActivity main = ContactFragmentTest.main();
        View tab = ContactFragmentTest.tab(main, "Zverejňovanie").getView();
        RecyclerView list = tab.findViewById(R.id.list);
        // Waiting for both rows and the filter button ensures that the list and the categories
        // have loaded.
        waitUntil(() -> list.getChildCount() == 2 && tab.findViewById(R.id.filter).isShown());

        View first = list.getChildAt(0);
        assertEquals("Zmluva o dielo – lávka", text(first, R.id.text_title));
        // The price appears with a space between thousands and a euro sign.
        assertEquals("48 200 €", text(first, R.id.price));
        // A row without that value shows a dash.
        assertEquals("-", text(list.getChildAt(1), R.id.ico));

        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        // Documents are added after the detail data loads, so their presence shows that the screen
        // is filled.
        waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.documents)).getChildCount() > 0);
        ViewGroup holder = detail.findViewById(R.id.holder);
        // The contract number is the last property added to the holder.
        View property = holder.getChildAt(holder.getChildCount() - 1);
        assertEquals("Číslo zmluvy", text(property, R.id.text_title));
        assertEquals("Z-2026-014", text(property, R.id.text_description));

        assertEquals("true true true", EventFragmentTest.switches(tab));
        ViewGroup switches = tab.findViewById(R.id.switchesCategory);
        assertEquals("Zmluvy", text(switches.getChildAt(0), R.id.title));
        ((CompoundButton) switches.getChildAt(0).findViewById(R.id.button)).setChecked(false);
        tab.findViewById(R.id.filter_success_button).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Faktúra za osvetlenie", text(list.getChildAt(0), R.id.text_title));

        // the tab keeps its own choice; the events tab keeps all its categories
        Intent start = startApp();
        View reopened = ContactFragmentTest.tab(Robolectric.buildActivity(MainActivity.class, start).setup().get(), "Zverejňovanie").getView();
        RecyclerView again = reopened.findViewById(R.id.list);
        waitUntil(() -> again.getChildCount() == 1 && reopened.findViewById(R.id.filter).isShown());
        assertEquals("false true true", EventFragmentTest.switches(reopened));
        // The events tab, built from the same start intent, still has every category on, so saved
        // choices are kept per tab.
        assertEquals("true true", EventFragmentTest.switches(EventFragmentTest.eventsTab(start)));

        // a pull reloads the list instead of appending its page again
        int loads = NewsFragmentTest.logged("GET /api/publishing/items/");
        NewsFragmentTest.pullToRefresh(reopened);
        waitUntil(() -> NewsFragmentTest.logged("GET /api/publishing/items/") > loads);
        // After the request appears in the log, another half second lets any appended page arrive
        // before the count is checked.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, again.getAdapter().getItemCount());

        // a category without items empties the list
        EventFragmentTest.switches(reopened);
        ViewGroup rows = reopened.findViewById(R.id.switchesCategory);
        ((CompoundButton) rows.getChildAt(1).findViewById(R.id.button)).setChecked(false);
        reopened.findViewById(R.id.filter_success_button).performClick();
        // Only the third category is still on and it has no items, so the list empties and the
        // empty view shows.
        waitUntil(() -> again.getAdapter().getItemCount() == 0 && reopened.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }
}
