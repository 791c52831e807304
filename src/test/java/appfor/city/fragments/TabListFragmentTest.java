/*
 * Exercises TabListFragment, the list tab of a menu module, inside a MainActivity rebuilt before
 * each test from startApp(). One test works the map tab through the toolbar action icon: it goes
 * from list to map, taps a marker to fill the card, and opens DetailActivity from the card. It
 * also checks that the tab goes back to its list after being left. The other tests add a fragment
 * directly for a module and category to check the empty view and the offline copy. Helpers select
 * a tab by label, find the fragment whose menu is visible, and read a row's title once the
 * RecyclerView has laid it out.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.AppTest;
import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TabListFragmentTest extends AppTest {

    private MainActivity main;

    /**
     * Runs before each test, so each test gets a fresh activity taken through create, start and
     * resume by setup().
     */
    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
    }

    /**
     * Selects each tab whose label matches exactly; a name with no match leaves the selection
     * unchanged.
     */
    private void selectTab(String name) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equals(name)) tabs.getTabAt(i).select();
    }

    /**
     * The tab on screen is taken to be the first fragment whose menu is visible; returns null when
     * none is.
     */
    private Fragment shown() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isMenuVisible()) return f;
        return null;
    }

    /** Adds the fragment as MainActivity builds it for a menu module; returns its view once set up. */
    private View add(TabListFragment fragment) {
        // commitNow runs the transaction synchronously, so the fragment's view already exists when
        // it returns.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String rowTitle(View tab, int row) {
        RecyclerView list = tab.findViewById(R.id.list);
        // Waits until more than row children are laid out; the title is then read from the child
        // view at that index.
        waitUntil(() -> list.getChildCount() > row);
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void mapTabShowsListAndMapWhoseCardOpensDetail() {
        selectTab("Mapa");
        Fragment mapTab = shown();
        View tab = mapTab.getView();
        assertEquals("Kostol sv. Michala", rowTitle(tab, 0));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) // the neighbouring tabs load too
            if (f instanceof TabListFragment) waitUntil(() -> ((RecyclerView) f.getView().findViewById(R.id.list)).getAdapter() != null);

        // The toolbar action icon switches the shown tab between its list and its map.
        main.findViewById(R.id.action_icon).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.list).getVisibility());
        // A one-element array lets the lambda store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers on a later main-looper turn, so the test waits for the map.
        waitUntil(() -> map[0] != null);
        assertEquals(2, map[0].getMarkers().size());
        // Tapping the second marker must fill the card with that place; the card's detail button
        // then has to start DetailActivity with id 2 and the module name as method.
        map[0].clickMarker(map[0].getMarkers().get(1));
        assertEquals("Vyhliadka", ((TextView) tab.findViewById(R.id.title)).getText().toString());
        tab.findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));
        assertEquals("app_menu_module_spot", detail.getStringExtra("method"));

        // A second click on the icon returns the tab to its list.
        main.findViewById(R.id.action_icon).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.list).getVisibility());
        // leaving the tab while its map is shown puts it back to its list, in step with the icon
        main.findViewById(R.id.action_icon).performClick();
        selectTab("Kontakt");
        // The Kontakt tab has no map, so the action icon must be hidden there.
        assertEquals(View.GONE, main.findViewById(R.id.action_icon).getVisibility());
        selectTab("Mapa");
        // The tab's view may be rebuilt on return, so the test waits for it and reads it through
        // mapTab instead of the earlier view.
        waitUntil(() -> mapTab.getView() != null);
        assertEquals(View.VISIBLE, mapTab.getView().findViewById(R.id.list).getVisibility());
        main.findViewById(R.id.action_icon).performClick();
        assertEquals(View.VISIBLE, mapTab.getView().findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void emptyCategoryShowsEmptyView() {
        // Category 3 of the place module is expected to have no entries, so the empty view shows
        // and the list is hidden.
        View tab = add(new TabListFragment("app_menu_module_place", 3));
        waitUntil(() -> tab.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void offlineShowsCopyOfSameModuleAndCategory() {
        // Loading online first fills the stored copy; reading row 1 waits until at least two rows
        // are shown.
        View online = add(new TabListFragment("app_menu_module_top_locality", 0));
        rowTitle(online, 1);
        setOffline();

        // Offline, a new fragment for the same module and category shows the stored rows. Category
        // 1 was never loaded, so it gets the non_cache alert instead.
        assertEquals("Jazero", rowTitle(add(new TabListFragment("app_menu_module_top_locality", 0)), 1));
        add(new TabListFragment("app_menu_module_top_locality", 1));
        assertEquals(main.getString(R.string.non_cache), alertText());
    }
}
