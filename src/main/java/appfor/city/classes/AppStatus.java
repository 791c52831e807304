/*
 * Reports whether the device's active network is connected.
 */
package appfor.city.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class AppStatus {
    private final Context context;

    private AppStatus(Context context) {
        // Only the application context is kept, so the object never refers to an activity.
        this.context = context.getApplicationContext();
    }

    public static AppStatus getInstance(Context context) {
        // A new instance is created on each call; nothing is cached.
        return new AppStatus(context);
    }

    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, and this counts as
        // offline.
        return info != null && info.isConnected();
    }
}
