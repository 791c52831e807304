/*
 * Checks the three start paths of the splash screen. On a first start offline it shows the version
 * line and the first-start alert and opens nothing. Online it stores the partner it receives as
 * JSON under the partner preference and then opens MainActivity. Offline with a stored partner it
 * opens MainActivity at once. The online test first destroys one splash early, to show that an
 * activity left in its first second neither stores a partner nor starts anything.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class SplashScreenActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineFirstStartShowsVersionAndAlert() {
        setOffline();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        String version = ((TextView) splash.findViewById(R.id.versionView)).getText().toString();
        // The expected line is built from the current year, so the assertion holds in any year.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " CityWorks | v.1.0", version);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.first_start),
                ((TextView) dialog.findViewById(R.id.dialog_alert_text)).getText().toString());
        // Null means no activity was started while the alert is shown.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlineStoresPartnerAndOpensMain() {
        // left within its first second: no partner is loaded and nothing opens
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The activity is destroyed right after setup, and the three-second wait gives any delayed
        // start time to happen before the checks.
        left.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // The empty default shows that no partner was written.
        assertEquals("", SharedData.getFromPrefString(context, "partner", ""));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // The splash finishes itself when it hands over to MainActivity, so isFinishing marks that
        // loading is done.
        waitUntil(() -> splash.isFinishing());
        Partner partner = new Gson().fromJson(SharedData.getFromPrefString(context, "partner", ""), Partner.class);
        assertNotNull(partner);
        // These fields show that the stored JSON is a full partner, unlike the minimal one stored
        // in the offline test.
        assertEquals(1, partner.mo_prefix.prefix_active);
        assertTrue(partner.menu.size() > 0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineWithStoredPartnerOpensMain() {
        // A JSON object holding only partner_id is enough for the splash to count a partner as
        // stored.
        new SharedData().setPrefString(context, "partner", "{\"partner_id\":1}");
        setOffline();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // No wait is needed offline because the activity has already finished and started
        // MainActivity during setup.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
