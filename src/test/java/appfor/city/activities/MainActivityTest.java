/*
 * Checks the main screen. It covers how API clients carry their headers, how the tabs and drawer
 * follow the stored partner while a reload fetches the server's one, the bell, the theme switch,
 * and push extras. A push must produce an alert and, for some types, a detail intent. The partner
 * is kept in shared preferences as JSON, and both reading and writing go through Gson.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.AppTest;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

public class MainActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses the "partner" preference. An empty default makes Gson return null, so this is called
     * only after startApp.
     */
    private Partner storedPartner() {
        return new Gson().fromJson(SharedData.getFromPrefString(context, "partner", ""), Partner.class);
    }

    @Test
    public void aClientKeepsTheHeadersItWasBuiltWith() throws Exception {
        new SharedData().setPrefString(context, "token", "abc");
        // Built with the context after the token is stored, this client should send the bearer
        // token and the check-partner flag.
        Retrofit screen = ServiceGenerator.generate("https://app.townportal.example/api/", context, false, true);
        // built later, as reloadPartner and CustomCallback's error converter build theirs
        ServiceGenerator.generate("https://app.townportal.example/api/", null, true, false);
        Headers[] sent = new Headers[1];
        ((OkHttpClient) screen.callFactory()).newBuilder().addNetworkInterceptor(chain -> {
            sent[0] = chain.request().headers();
            return chain.proceed(chain.request());
        }).build().newCall(new Request.Builder().url("https://app.townportal.example/api/contact").build()).execute().close();
        // The stored "abc" must go out as "Bearer abc".
        assertEquals("Bearer abc", sent[0].get("Authorization"));
        assertEquals("1", sent[0].get("check-partner"));
    }

    @Test
    public void tabsDrawerBellThemeAndPartnerReload() {
        Intent next = startApp();
        Partner partner = storedPartner();
        // The full count is taken before the removal, so the wait below can expect reloadPartner
        // to restore it.
        int modules = partner.menu.size();
        // a stored partner with one module less: the tabs come from it, reloadPartner stores the server's again
        partner.menu.remove(modules - 1);
        new SharedData().setPrefString(context, "partner", new Gson().toJson(partner));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        TabLayout tabs = main.findViewById(R.id.tabs);
        LinearLayout drawer = main.findViewById(R.id.nav_menu_items);
        // There is one tab and one drawer item per module, so each count must be one fewer than
        // the server's.
        assertEquals(modules - 1, tabs.getTabCount());
        assertEquals(partner.menu.get(0).menu_name, tabs.getTabAt(0).getText().toString());
        assertEquals(modules - 1, drawer.getChildCount());
        waitUntil(() -> storedPartner().menu.size() == modules);

        // Tapping the drawer item at index 3 must select the tab at the same index.
        drawer.getChildAt(3).performClick();
        assertEquals(3, tabs.getSelectedTabPosition());

        main.findViewById(R.id.icon_bell).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The default night mode is a static setting, so comparing it before and after the tap
        // shows the switch changed it.
        int mode = AppCompatDelegate.getDefaultNightMode();
        main.findViewById(R.id.theme_switch).performClick();
        assertNotEquals(mode, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void pushNotificationIsShownAndItsItemOpened() {
        // the push types open items as timeline topics do; others show only the text
        String[] cases = {"news", "app_menu_module_news", "calendar", "app_menu_module_event", "general", null};
        Intent start = startApp();
        // Cases are pairs of push type and expected method. A null method means no activity should
        // start.
        for (int i = 0; i < cases.length; i += 2) {
            // Copying the start intent keeps the extras that startApp's intent carried and adds
            // the push fields on top.
            Intent next = new Intent(start).putExtra("notification-type", cases[i])
                    .putExtra("notification-title", "Oznam").putExtra("notification-body", "Zajtra nepôjde voda.")
                    .putExtra("notification-id", 2);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            assertEquals("Zajtra nepôjde voda.", alertText());
            Intent detail = shadowOf(main).getNextStartedActivity();
            // For "general" nothing starts, so getNextStartedActivity gives null and matches the
            // expected null.
            assertEquals(cases[i + 1], detail == null ? null : detail.getStringExtra("method"));
            if (detail != null) {
                assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
                assertEquals(2, detail.getIntExtra("id", 0));
            }
        }
    }
}
