/*
 * Drives the notification settings screen opened from the main screen's bell icon and checks the
 * switches through the set of subscribed topic names, where each switch adds or removes a plain
 * topic together with its android_ twin. openFromBell builds MainActivity, taps the bell and
 * builds the settings activity from the intent that tap started; switchAt reads the switch of one
 * row. The first test runs online with notification permission granted, turns the all-events
 * switch off to reach the category switches, and reopens the screen to see the saved choices. The
 * second test runs offline as a developer without the permission.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.classes.SharedData;
import appfor.city.demo.R;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

public class NotificationSettingsActivityTest extends AppTest {

    /**
     * The assertions read topic subscriptions from this set, which clearTopics empties before each
     * test.
     */
    private final Set<String> topics = FirebaseMessaging.getSubscribedTopics();

    @Before
    public void clearTopics() {
        // Emptying the set first matters because the assertions, such as test_android being
        // absent, expect no subscriptions left over from an earlier test.
        topics.clear();
    }

    /** Main screen → bell. */
    private NotificationSettingsActivity openFromBell(boolean online) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        // setOffline runs only after MainActivity is set up, so the main screen is built online
        // and only the settings screen is built after the switch.
        if (!online) setOffline();
        main.findViewById(R.id.icon_bell).performClick();
        // The bell tap only queues an intent under Robolectric, so the settings activity is built
        // from that intent and receives the same extras.
        return Robolectric.buildActivity(NotificationSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Switch switchAt(LinearLayout list, int i) {
        // Each row of a switch list holds its Switch under the id button, and i is the row index.
        return list.getChildAt(i).findViewById(R.id.button);
    }

    @Test
    public void switchesSaveAndSubscribeTopics() {
        // Granting POST_NOTIFICATIONS here keeps the no-permission alert away, which the
        // assertNull below checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationSettingsActivity screen = openFromBell(true);
        LinearLayout switches = screen.findViewById(R.id.switches);
        LinearLayout categories = screen.findViewById(R.id.switchesCategory);
        Switch allEvents = screen.findViewById(R.id.button_calendar_all);

        assertNull(alertText());
        // The online, non-developer case has three rows, while the offline developer test expects
        // a fourth.
        assertEquals(3, switches.getChildCount());
        assertTrue(switchAt(switches, 0).isChecked() && allEvents.isChecked());
        // With the default settings, each topic pair is subscribed, and test_android stays absent
        // because the developer preference is not set in this test.
        assertTrue(topics.containsAll(List.of("all", "android_all", "news", "android_news", "news_daily",
                "android_news_daily", "general", "android_general", "calendar_daily", "android_calendar_daily")));
        assertFalse(topics.contains("test_android"));
        // The category rows arrive after setup, so the test waits for both of them, and the list
        // stays hidden while all events is on.
        waitUntil(() -> categories.getChildCount() == 2);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals("Kultúra", ((TextView) categories.getChildAt(0).findViewById(R.id.title)).getText().toString());

        switchAt(switches, 0).performClick();
        assertFalse(topics.contains("news") || topics.contains("android_news"));
        // Turning all events off shows the category list and drops the daily calendar pair, after
        // which category row 0 maps to the suffix _1 and row 1 to _2.
        allEvents.performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertFalse(topics.contains("calendar_daily") || topics.contains("android_calendar_daily"));
        switchAt(categories, 0).performClick();
        assertTrue(topics.containsAll(List.of("calendar_daily_1", "android_calendar_daily_1")));
        // A second click on the same switch unsubscribes its pair again.
        switchAt(categories, 0).performClick();
        assertFalse(topics.contains("calendar_daily_1") || topics.contains("android_calendar_daily_1"));
        switchAt(categories, 1).performClick();
        assertTrue(topics.containsAll(List.of("calendar_daily_2", "android_calendar_daily_2")));

        // "all events" on again drops the per-category choices
        allEvents.performClick();
        assertTrue(topics.contains("calendar_daily"));
        assertFalse(topics.contains("calendar_daily_2") || topics.contains("android_calendar_daily_2"));

        // the choices were saved: the screen opened again shows them
        NotificationSettingsActivity again = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertFalse(switchAt(again.findViewById(R.id.switches), 0).isChecked());
        LinearLayout againCategories = again.findViewById(R.id.switchesCategory);
        waitUntil(() -> againCategories.getChildCount() == 2);
        // Category row 1 was on before all events was turned back on, so reading it unchecked
        // shows that clearing the category choices was saved too.
        assertFalse(switchAt(againCategories, 1).isChecked());
    }

    @Test
    public void offlineDeveloperWithoutPermission() {
        // Setting the developer preference to 1 is what adds the fourth switch checked below.
        new SharedData().setPrefInt(RuntimeEnvironment.getApplication(), "developer", 1);
        NotificationSettingsActivity screen = openFromBell(false);

        assertEquals("Notifikácie nie sú povolené pre aplikáciu. Upravte práva v nastevení aplikácií", alertText());
        LinearLayout switches = screen.findViewById(R.id.switches);
        assertEquals(4, switches.getChildCount());
        // The fourth switch, shown only for developers, subscribes both test_android and
        // developer_test_android.
        switchAt(switches, 3).performClick();
        assertTrue(topics.containsAll(List.of("test_android", "developer_test_android")));
        long end = System.currentTimeMillis() + 1000; // what would load has arrived by then
        waitUntil(() -> System.currentTimeMillis() > end);
        // Zero rows show that no categories were added while offline.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.switchesCategory)).getChildCount());
    }
}
