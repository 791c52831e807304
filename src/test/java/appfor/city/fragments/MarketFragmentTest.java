/*
 * Tests the market tab and its category screens. shown collects visible TextViews depth first,
 * texts turns them into strings, and market finds the MarketFragment's view. openCategory clicks
 * the parent of the label with a given title and builds the activity from the intent that click
 * started. The test selects the tab by its label, checks the three categories, opens one category
 * with items and one without, and checks that the add button passes the categories along.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.activities.MarketAddActivity;
import appfor.city.activities.MarketCategoryActivity;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class MarketFragmentTest extends AppTest {

    /** The text views a view shows, in order. */
    static List<TextView> shown(View view) {
        // Depth first, each view's own text comes before its children's, so the results follow
        // layout order.
        List<TextView> out = new ArrayList<>();
        // isShown is false when any ancestor is hidden, so text under gone views is skipped.
        if (view instanceof TextView && view.isShown()) out.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static List<String> texts(View view) {
        return shown(view).stream().map(t -> t.getText().toString()).toList();
    }

    static View market(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MarketFragment)
                .map(f -> f.getView()).findFirst().orElse(null);
    }

    static MarketCategoryActivity openCategory(MainActivity main, String title) {
        ((View) shown(market(main)).stream().filter(t -> t.getText().toString().equals(title)).findFirst().get().getParent()).performClick();
        // The started intent is turned into a running activity, so its screen can be read.
        return Robolectric.buildActivity(MarketCategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for the whole list
    public void marketTabShowsCategoriesAndItems() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Bazár".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // Waiting for an item title ensures that both the categories and the items have loaded.
        waitUntil(() -> market(main) != null && texts(market(main)).contains("Predám stôl"));
        // Categories come first in the list, in the order the backend returns them.
        assertEquals(List.of("Nábytok", "Bicykle", "Elektronika"), texts(market(main).findViewById(R.id.list)).subList(0, 3));

        MarketCategoryActivity bikes = openCategory(main, "Bicykle");
        waitUntil(() -> texts(bikes.findViewById(R.id.list)).contains("Detský bicykel"));
        assertEquals("Bicykle", ((TextView) bikes.findViewById(R.id.back_title)).getText().toString());
        // A category screen shows only its own items.
        assertFalse(texts(bikes.findViewById(R.id.list)).contains("Predám stôl"));
        MarketCategoryActivity empty = openCategory(main, "Elektronika");
        // A category without items shows the empty view.
        waitUntil(() -> empty.findViewById(R.id.empty).isShown());

        market(main).findViewById(R.id.add_market).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketAddActivity.class.getName(), add.getComponent().getClassName());
        // Categories are passed as a string extra, so the check only needs one name to appear in
        // it.
        assertTrue(add.getStringExtra("categories").contains("Elektronika"));
    }
}
