/*
 * Tests the timeline tab, online and offline. openTimeline builds MainActivity, finds the timeline
 * module's index in the partner menu, moves the pager there, and returns the
 * FlashMessageFragment's list. firstMessage lays that list out so its first row exists, then reads
 * its title. The online test checks that the response is stored in preferences under timeline; the
 * offline test writes that key directly to show the stored copy, or clears it to get the no-cache
 * alert.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.classes.SharedData;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FlashMessageFragmentTest extends AppTest {

    /**
     * The application context is used both for preferences and for catching activities started
     * from rows.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens MainActivity on the timeline tab and returns the tab's list. */
    private static RecyclerView openTimeline(Intent next) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int tab = 0;
        while (!main.partner.menu.get(tab).menu_id_module.equals("app_menu_module_timeline")) tab++;
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FlashMessageFragment) return f.getView().findViewById(R.id.list);
        // Reached only when no fragment of that type is attached.
        throw new AssertionError("no timeline tab");
    }

    private static String firstMessage(RecyclerView list) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its child
        // views, so getChildAt(0) has a row to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(0).findViewById(R.id.text_timeline_title)).getText().toString();
    }

    @Test
    public void timelineListsMessagesAndStoresThem() {
        RecyclerView list = openTimeline(startApp());

        waitUntil(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertTrue(firstMessage(list).startsWith("Jarmok prilákal tisíce návštevníkov"));
        assertTrue(SharedData.getFromPrefString(context, "timeline", "").contains("Jarmok prilákal tisíce návštevníkov"));

        // a row recycled from an active message to the inactive one opens nothing
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding one holder to two positions imitates recycling, so the click behaviour must be
        // set again on each bind.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.block).performClick();
        // Row clicks start activities from the application context, so the started intent is read
        // there.
        assertEquals(DetailActivity.class.getName(), shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
        adapter.bindViewHolder(row, 2);
        row.itemView.findViewById(R.id.block).performClick();
        // Position 2 is the inactive message, so its click starts nothing, even though the holder
        // was first bound to an active one.
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }

    @Test
    public void offlineShowsStoredCopyOrAlert() {
        Intent next = startApp();
        setOffline();
        // A stored copy shaped like the timeline response: a data array with one inactive message.
        new SharedData().setPrefString(context, "timeline", "{\"data\":[{\"title\":\"Uložený oznam\",\"description\":\"\",\"news_active\":0}]}");
        assertTrue(firstMessage(openTimeline(next)).startsWith("Uložený oznam"));

        new SharedData().setPrefString(context, "timeline", "");
        openTimeline(next);
        // With no stored copy and no connection, the non_cache string is shown as an alert.
        assertEquals(context.getString(R.string.non_cache), alertText());
    }
}
