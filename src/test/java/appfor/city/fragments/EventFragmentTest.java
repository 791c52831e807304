/*
 * Checks the events tab's category filter and that its choice is saved. eventsTab builds
 * MainActivity, moves the pager to page 2, and waits until the list has rows and the filter button
 * is visible; switches opens the filter and reports each category switch as true or false. The
 * test unchecks the first category and applies it, then builds a second activity from the same
 * start intent to show that the selection survives. PublishingFragmentTest reuses both helpers.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventFragmentTest extends AppTest {

    /**
     * Page 2 of the view pager must hold the events module; get() throws if no EventFragment is
     * attached.
     */
    static View eventsTab(Intent start) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        View tab = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EventFragment).findFirst().get().getView();
        waitUntil(() -> ((RecyclerView) tab.findViewById(R.id.list)).getChildCount() > 0
                && tab.findViewById(R.id.filter).getVisibility() == View.VISIBLE);
        return tab;
    }

    @Test
    public void filterSavesSelectionAndReloadsWithItsIds() throws Exception {
        Intent start = startApp();
        View tab = eventsTab(start);
        RecyclerView list = tab.findViewById(R.id.list);
        // Three events load while every category is selected.
        assertEquals(3, list.getAdapter().getItemCount());

        // a first open starts with every category selected
        assertEquals("true true", switches(tab));
        ViewGroup culture = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.switchesCategory)).getChildAt(0);
        assertEquals("Kultúra", ((TextView) culture.findViewById(R.id.title)).getText().toString());
        ((CompoundButton) culture.findViewById(R.id.button)).setChecked(false);
        tab.findViewById(R.id.filter_success_button).performClick();
        // Applying the filter reloads the list, and one event remains for the other category.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        // the saved selection applies when the tab opens again
        View reopened = eventsTab(start);
        RecyclerView again = reopened.findViewById(R.id.list);
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("Novoročný beh", ((TextView) again.getChildAt(0).findViewById(R.id.text_timeline_title)).getText().toString());
        assertEquals("false true", switches(reopened));

        ContactFragmentTest.leaveBeforeFailure("Podujatia", f -> ((EventFragment) f).getCategories());
    }

    /** Opens the tab's filter; the states of its switches, in order. */
    static String switches(View tab) {
        tab.findViewById(R.id.filter).performClick();
        ViewGroup rows = tab.findViewById(R.id.switchesCategory);
        StringBuilder states = new StringBuilder();
        // For example, two switches with the first off give "false true"; the separator goes only
        // between entries.
        for (int i = 0; i < rows.getChildCount(); i++)
            states.append(i > 0 ? " " : "").append(((CompoundButton) rows.getChildAt(i).findViewById(R.id.button)).isChecked());
        return states.toString();
    }
}
