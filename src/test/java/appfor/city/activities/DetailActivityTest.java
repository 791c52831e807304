/*
 * Opens the detail screen with an "id" and a "method" extra, waits for the load to end, and checks
 * what it shows for news, events, audio, each method kind, errors and offline copies. The helpers
 * share the last opened activity through the detail field, so row and tap always act on the most
 * recent open. Taps are checked through the intent the activity starts next; no second screen is
 * built.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDateTime;
import java.time.ZoneId;

public class DetailActivityTest extends AppTest {

    private DetailActivity detail;

    /** Opens the detail with the intent Helper.setItemDetail builds. */
    private DetailActivity open(String method, int id) {
        // Taking the latest dialog before building lets the wait below tell a new alert apart from
        // one left by an earlier open.
        Dialog before = ShadowDialog.getLatestDialog();
        detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("id", id).putExtra("method", method)).setup().get();
        // The wait ends when the loading dialog is closed or when a newer dialog, such as an error
        // alert, has replaced the latest one.
        waitUntil(() -> !detail.loading.isShowing() || ShadowDialog.getLatestDialog() != before);
        return detail;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the child at index inside the container with the given id. It is null if the
     * container has fewer children.
     */
    private View row(int group, int index) {
        return ((ViewGroup) detail.findViewById(group)).getChildAt(index);
    }

    /**
     * Returns null if the click started nothing. Each call takes one intent off the started queue.
     */
    private Intent tap(View view) {
        view.performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /**
     * Builds the expected epoch millis in the system default zone, so it matches instants taken
     * from local times. For example, millis(20, 18) is 18:00 on day 20 of the fixed month.
     */
    private static long millis(int day, int hour) {
        return LocalDateTime.of(2026, 12, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void newsShowsTextDocumentAndGallery() {
        open("app_menu_module_news", 1);

        assertEquals("Jarmok prilákal tisíce návštevníkov", text(detail.findViewById(R.id.title)));
        View document = row(R.id.documents, 0).findViewById(R.id.document_item);
        assertEquals("program-jarmoku.pdf", text(document));
        assertEquals("24 kB", text(row(R.id.documents, 0).findViewById(R.id.document_item_file)));
        assertEquals("https://backend.townhub.example/data/documents/7/program-jarmoku.pdf", tap(document).getDataString());
        View gallery = row(R.id.holder, 0).findViewById(R.id.gallery_title);
        assertEquals("Jarmok 2026 - 3 fotografií", text(gallery));
        assertEquals(1, tap(gallery).getIntExtra("id", 0));
    }

    @Test
    public void eventAddsToCalendarWithItsTimesAndShowsMap() {
        open("app_menu_module_event", 1);

        // The date line joins the start date, the start time and the end time. The calendar intent
        // must carry the same two times in millis.
        assertEquals("2026-12-20 o 18:00 do 20:00", text(detail.findViewById(R.id.date)));
        Intent calendar = tap(detail.findViewById(R.id.add_calendar));
        assertEquals(millis(20, 18), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(20, 20), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // an end time without a start time still ends the event at it
        Item until = new Item();
        until.end_date = "2026-12-20";
        until.end_time = "16:00";
        assertEquals("2026-12-20 16:00", until.getSqlEndDate());
        // A one-slot array lets the lambda hand the map out, because locals captured by lambdas
        // must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Markers are added only after the map is ready, so the wait covers both the callback and
        // the first marker.
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() > 0);
        assertEquals(48.717, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void audioChildrenAndSingleImageGallery() {
        // Robolectric's MediaPlayer plays only sources it is given, here 1:30 long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://backend.townhub.example/data/audio/zber.mp3"),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        open("app_menu_module_news", 3);
        waitUntil(() -> detail.findViewById(R.id.media).getVisibility() == View.VISIBLE);

        // The total is shown as minutes and zero-padded seconds: 90000 ms is 90 s, shown as 1:30.
        assertEquals("0:00 / 1:30", text(detail.findViewById(R.id.total_time)));
        // The first child row points to an in-app content page and opens the detail again with its
        // method and id. The second row opens a plain URL intent.
        Intent page = tap(row(R.id.children_after, 0));
        assertEquals("app_menu_module_content", page.getStringExtra("method"));
        assertEquals(1, page.getIntExtra("id", 0));
        assertEquals("https://app.townportal.example/", tap(row(R.id.children_after, 1)).getDataString());

        open("app_menu_module_news", 2);
        // Item 2 has a single image, so its gallery row offers the single image view, not the grid
        // title.
        assertEquals(2, tap(row(R.id.holder, 0).findViewById(R.id.gallery_one)).getIntExtra("id", 0));
    }

    @Test
    public void eachMethodLoadsItsItem() {
        // Triples of method, id and expected title, which the loop below reads three at a time.
        String[] cases = {"app_menu_module_city", "1", "Horná Ves", "app_menu_module_spot", "1", "Kostol sv. Michala",
                "app_menu_module_place", "1", "Pošta", "app_menu_module_content", "2", "Symboly obce",
                "app_menu_module_top_locality", "1", "Hrad", "cms", "3", "Úradné hodiny"};
        for (int i = 0; i < cases.length; i += 3)
            assertEquals(cases[i + 2], text(open(cases[i], Integer.parseInt(cases[i + 1])).findViewById(R.id.title)));
    }

    @Test
    public void errorAndOfflineCopy() {
        // An unknown id ends in an alert carrying the server's message rather than a filled
        // screen.
        open("app_menu_module_news", 99);
        assertEquals("Položka 99 nebola nájdená", alertText());

        // Opening news 2 online first stores the copy that the offline open below reads back.
        open("app_menu_module_news", 2);
        setOffline();
        assertEquals("Nová lávka cez potok", text(open("app_menu_module_news", 2).findViewById(R.id.title)));
        // the copy is kept per module: event 2 is not news 2
        open("app_menu_module_event", 2);
        // With no stored copy for this module and id, the alert shows the app's own non_cache
        // string.
        assertEquals(detail.getString(R.string.non_cache), alertText());
    }
}
