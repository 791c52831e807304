/*
 * Turns each incoming Firebase data message into a high-importance system notification that opens
 * MainActivity. onNewToken subscribes the device to two broadcast topics. onMessageReceived reads
 * the title, body, type, id and image fields from the data map and copies them into the launch
 * intent as extras. It may download an image to use as the large icon and big picture, then
 * creates the channel and posts the notification under a random id.
 */
package appfor.city;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import appfor.city.activities.MainActivity;
import appfor.city.classes.Helper;
import appfor.city.demo.R;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Both topic subscriptions are repeated each time a new token is issued.
        FirebaseMessaging.getInstance().subscribeToTopic("android_all");
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Title: " + remoteMessage.getData().get("title"));
        Log.d(TAG, "Notification Body: " + remoteMessage.getData().get("body"));
        Log.d(TAG, "Notification Type: " + remoteMessage.getData().get("type"));
        Log.d(TAG, "Notification ID: " + remoteMessage.getData().get("id"));
        Log.d(TAG, "Notification IMAGE: " + remoteMessage.getData().get("image"));

        // The payload is only logged here; the notification below is built whether the data map is
        // empty or not.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "News data payload: " + remoteMessage.getData());
        }

        // Intent to MainActivity
        Intent newsIntent = new Intent(this, MainActivity.class);
        newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newsIntent.putExtra("notification-type", remoteMessage.getData().get("type"));
        newsIntent.putExtra("notification-title", remoteMessage.getData().get("title"));
        newsIntent.putExtra("notification-body", remoteMessage.getData().get("body"));
        // Only a non-empty id is added as an int extra, so it must be a decimal integer for
        // parseInt.
        if (!Helper.isStringEmpty(remoteMessage.getData().get("id")))
            newsIntent.putExtra("notification-id", Integer.parseInt(remoteMessage.getData().get("id")));
        // The request code is the notification's id, so each notification keeps its own extras.
        int notificationId = new Random().nextInt(8999) + 1000;
        // nextInt(8999) + 1000 gives an id from 1000 to 9998. API 31 and above require an explicit
        // mutability flag, so FLAG_IMMUTABLE is added only there.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, newsIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE // API31+
                        : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIconBitmap = null;
        String imageName = remoteMessage.getData().get("image");
        if (!Helper.isStringEmpty(imageName)) {
            try {
                if (!imageName.contains("ttps://")) {
                    imageName = "https://app.townportal.example/" + imageName;
                }
                URL url = new URL(imageName);
                // The download runs on the thread that delivers the message. decodeStream returns
                // null for data it cannot decode, which leaves the notification without a picture.
                try (InputStream in = url.openStream()) {
                    largeIconBitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                // On a network or URL error the bitmap stays null and the notification is still
                // posted as text only.
                e.printStackTrace();
            }
        }

        String channelId = "smartcity-urgent";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ch_logo)
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setContentText(remoteMessage.getData().get("body"))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        if (largeIconBitmap != null) {
            notificationBuilder
                    .setLargeIcon(largeIconBitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIconBitmap));
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before notify so the id used by the builder exists when the
        // notification is posted.
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Notifikácie", NotificationManager.IMPORTANCE_HIGH));
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
