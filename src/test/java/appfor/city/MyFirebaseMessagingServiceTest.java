/*
 * Calls MyFirebaseMessagingService directly with hand-built RemoteMessages, with no Firebase
 * connection. Two data messages must post two notifications, each on a channel that exists. Each
 * notification's content intent must open MainActivity with the message fields as "notification-"
 * extras. A message without id or image gets no id extra and no large icon. A new token must
 * subscribe exactly the two broadcast topics.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import appfor.city.activities.MainActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void dataMessagesPostNotificationsOpeningMain() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The news message carries an id and an image path and the event message carries neither,
        // so together they cover both branches of the extras and icon handling.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "news", "title", "Uzávierka cesty",
                "body", "Hlavná ulica je zatvorená.", "id", "1", "image", "data/news/1.png")));
        service.onMessageReceived(new RemoteMessage(Map.of("type", "event", "title", "Koncert", "body", "Dnes o 18:00")));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // Notifications are told apart by title, so the checks do not depend on the order they
        // were posted in.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
            // getSavedIntent returns the intent wrapped inside the notification's PendingIntent.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            String title = shadowOf(n).getContentTitle().toString();
            assertEquals(title, open.getStringExtra("notification-title"));
            if (title.equals("Koncert")) {
                assertEquals("Dnes o 18:00", shadowOf(n).getContentText().toString());
                assertEquals("event", open.getStringExtra("notification-type"));
                assertEquals("Dnes o 18:00", open.getStringExtra("notification-body"));
                assertFalse(open.hasExtra("notification-id"));
                assertNull(n.getLargeIcon());
            } else {
                assertEquals("news", open.getStringExtra("notification-type"));
                assertEquals("Hlavná ulica je zatvorená.", open.getStringExtra("notification-body"));
                // The id arrives as the string "1" in the message data but is read here as an int
                // extra; the default 0 would show that it was missing or not converted.
                assertEquals(1, open.getIntExtra("notification-id", 0));
                assertNotNull(n.getLargeIcon());
            }
        }
    }

    @Test
    public void newTokenSubscribesBroadcastTopics() {
        // The static set of subscribed topics is cleared first, so subscriptions made earlier in
        // the run cannot leak into the exact-set comparison below.
        FirebaseMessaging.getSubscribedTopics().clear();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token");
        // Set equality requires both topics and no others.
        assertEquals(Set.of("all", "android_all"), FirebaseMessaging.getSubscribedTopics());
    }
}
