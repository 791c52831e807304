/*
 * Checks the connectivity broadcast flow around MainActivity. After going offline, a
 * CONNECTIVITY_CHANGE broadcast must start NoInternetActivity. After a connected Wi-Fi network
 * comes back, a second broadcast must make that activity finish. The main looper is idled after
 * each broadcast, because receivers run on it and nothing happens until it is drained.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import appfor.city.activities.MainActivity;
import appfor.city.activities.NoInternetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityChangeReceiverTest extends AppTest {

    @Test
    public void losingNetworkOpensNoInternetAndGettingItBackClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity starts from the intent the splash screen produced, as a real launch would.
        Robolectric.buildActivity(MainActivity.class, startApp()).setup();

        setOffline();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is read from the application's shadow and then used to build
        // NoInternetActivity, so that activity runs exactly as the receiver launched it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());
        NoInternetActivity noInternet = Robolectric.buildActivity(NoInternetActivity.class, next).setup().get();

        // The network info describes connected Wi-Fi with the available flag true, replacing the
        // null network set by setOffline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noInternet.isFinishing());
    }
}
