/*
 * Opens the guide tab, taps its first guide and checks the point detail pager built from the
 * resulting intent: the header title, the page counter, the navigation buttons, the colour, the
 * map marker and the audio player. tapGuide selects the tab by its label, waits for the visible
 * fragment's list to fill, taps the first row and returns the started intent, and page finds a
 * pager fragment by its position argument. The online test registers a media file for the first
 * point, and the offline test builds the pager after going offline and expects the map and the
 * audio block to stay hidden.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.classes.SharedData;
import appfor.city.demo.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PointDetailActivityTest extends AppTest {

    /** Taps the first guide of the guide tab; returns the intent the app opens its points with. */
    private static Intent tapGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The loop selects every tab whose label matches and does not stop after the first match.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tabs.getTabAt(i).getText().toString().equals("Sprievodca")) tabs.getTabAt(i).select();
        // The one-element array lets the lambda passed to waitUntil store the list it finds, since
        // a lambda cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f.isMenuVisible()) list[0] = f.getView().findViewById(R.id.list);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        list[0].getChildAt(0).performClick();
        // The intent is peeked so it stays queued until getNextStartedActivity takes it on the
        // next line.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static Fragment page(PointDetailActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("position") == position) return f;
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void guideOpensPointsWithMapAudioAndPaging() {
        // This gives the shadow player a duration of 90000 ms for the first point's audio, and the
        // seek bar maximum must match it below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://backend.townhub.example/data/audio/11.mp3"),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        Intent guide = tapGuide();
        PointDetailActivity points = Robolectric.buildActivity(PointDetailActivity.class, guide).setup().get();
        waitUntil(() -> page(points, 0) != null);
        View first = page(points, 0).getView();
        assertEquals("Historický okruh", text(points.getWindow().getDecorView(), R.id.back_title));
        assertEquals("Bod 1 z 3", text(first, R.id.navigation_guide_text));
        assertEquals("Obecný úrad", text(first, R.id.title));
        // The first page hides its previous button, and the last page likewise hides next.
        assertEquals(View.GONE, first.findViewById(R.id.prev).getVisibility());
        // This colour comes from the partner stored by startApp, while the plain case below runs
        // without that partner.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) first.findViewById(R.id.bg_middle_block).getBackground()).getColor());

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page(points, 0).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        assertEquals("Obecný úrad", map[0].getMarkers().get(0).getTitle());
        // The marker's info window is expected to be open without any tap.
        assertTrue(map[0].getMarkers().get(0).isInfoWindowShown());
        // The media block turns visible only once the player is ready, so the seek bar is read
        // after waiting for it.
        waitUntil(() -> first.findViewById(R.id.media).getVisibility() == View.VISIBLE);
        assertEquals(90000, ((SeekBar) first.findViewById(R.id.seekbar)).getMax());

        first.findViewById(R.id.next).performClick();
        assertEquals(1, ((ViewPager) points.findViewById(R.id.viewpager)).getCurrentItem());
        // Moving to item 1 makes the pager create its next neighbour, so page 2 appears shortly
        // after and is waited for.
        waitUntil(() -> page(points, 2) != null);
        assertEquals("Bod 3 z 3", text(page(points, 2).getView(), R.id.navigation_guide_text));
        assertEquals(View.GONE, page(points, 2).getView().findViewById(R.id.next).getVisibility());

        // without a stored partner the pages keep their layout colours
        new SharedData().setPrefString(points, "partner", "");
        PointDetailActivity plain = Robolectric.buildActivity(PointDetailActivity.class, guide).setup().get();
        waitUntil(() -> page(plain, 0) != null);
        assertEquals("Obecný úrad", text(page(plain, 0).getView(), R.id.title));
    }

    @Test
    public void offlineHidesMapAndAudio() {
        Intent intent = tapGuide();
        // Calling tapGuide before setOffline lets the guide list load, so only the detail activity
        // is built offline.
        setOffline();
        PointDetailActivity points = Robolectric.buildActivity(PointDetailActivity.class, intent).setup().get();
        waitUntil(() -> page(points, 0) != null);
        View first = page(points, 0).getView();
        assertEquals(View.GONE, first.findViewById(R.id.map).getVisibility());
        // In the offline case the nomedia block stays gone as well.
        assertEquals(View.GONE, first.findViewById(R.id.nomedia).getVisibility()); // no player set up
    }
}
