/*
 * Checks the contact tab and offers helpers for other fragment tests: main builds MainActivity
 * after startApp, tab selects a tab by its label and returns the fragment once its view exists,
 * and text reads a TextView. leaveBeforeFailure points the activity's API at a local socket that
 * accepts one connection and closes it, starts a reload, destroys the activity and then waits, so
 * that a failure arriving after the activity is gone must not crash. The test covers the contact
 * rows, copying to the clipboard, dial and mailto intents, hiding empty rows, and the note's
 * background in the dark theme.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Contact;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.Consumer;

public class ContactFragmentTest extends AppTest {

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
    }

    /** Taps the tab with this name; returns its fragment once its view is made. */
    static Fragment tab(MainActivity main, String name) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (name.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        ViewPager pager = main.findViewById(R.id.viewpager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitUntil(() -> fragment.getView() != null);
        return fragment;
    }

    /** Leaves MainActivity while the tab reloads from a server that then drops the request: the late failure must not crash. */
    static void leaveBeforeFailure(String name, Consumer<Fragment> reload) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startApp()).setup();
        Fragment fragment = tab(controller.get(), name);
        // Port 0 picks any free port, and the backlog of 1 on the loopback address is enough for
        // the single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The accept call gives up with a SocketTimeoutException after 20 seconds instead of
            // hanging if no request arrives.
            server.setSoTimeout(20000);
            // Replacing the activity's methods field sends the reload to the local port.
            controller.get().methods = ServiceGenerator.generate("https://app.townportal.example:" + server.getLocalPort() + "/api/",
                    controller.get(), false, true).create(IApiMethods.class);
            reload.accept(fragment);
            // The activity is destroyed before the connection is accepted, so the request is still
            // pending when it goes away.
            controller.pause().stop().destroy();
            // The connection is closed without any response, so the call fails only after the
            // activity is destroyed.
            server.accept().close();
        }
        // The one-second wait lets the failure callback run within the test.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void contactTabShowsRowsAndCopiesTappedValues() throws Exception {
        MainActivity main = main();
        ContactFragment contact = (ContactFragment) tab(main, "Kontakt");
        View v = contact.getView();
        // The contact data arrives after the view is made, so a non-empty address marks it as
        // loaded.
        waitUntil(() -> text(v, R.id.address).length() > 0);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);

        assertEquals("Hlavná 1, 040 01 Obec", text(v, R.id.address));
        assertEquals("urad@townportal.example", text(v, R.id.email));
        // Tapping this row copies its value and shows the copied toast.
        v.findViewById(R.id.phone_block).performClick();
        assertEquals("+421 55 123 4567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        LinearLayout advanced = v.findViewById(R.id.advancedContacts);
        View office = advanced.getChildAt(0);
        assertEquals("Matrika", text(office, R.id.name));
        assertEquals("Mgr. Anna Kováčová", text(office, R.id.description));
        // In an office row, the phone and e-mail buttons start dial and mailto intents, while the
        // phone_line row copies its number.
        office.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+421 900 123 456", dial.getDataString());
        office.findViewById(R.id.email).performClick();
        assertEquals("mailto:matrika@townportal.example", shadowOf(main).getNextStartedActivity().getDataString());
        office.findViewById(R.id.phone_line).performClick();
        assertEquals("+421 55 123 4568", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the second office has no mobile phone
        assertEquals(View.GONE, advanced.getChildAt(1).findViewById(R.id.phone_block).getVisibility());
        assertEquals(View.VISIBLE, advanced.getChildAt(1).findViewById(R.id.email_block).getVisibility());
        assertTrue(shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("<p>Podateľňa je otvorená v úradných hodinách.</p>"));

        // empty fields hide their rows, their lines and the note
        Contact addressOnly = new Contact();
        addressOnly.address = "Hlavná 1";
        contact.setData(addressOnly);
        for (int id : new int[]{R.id.phone_block, R.id.phone_line, R.id.email_block, R.id.email_line, R.id.webview})
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.address_block).getVisibility());

        // The reload here goes through getData while the activity is being left.
        leaveBeforeFailure("Kontakt", f -> ((ContactFragment) f).getData());

        // the dark theme setting paints the note with the theme's background when the tab resumes
        new ThemeSwitcher(main).setPref(AppCompatDelegate.MODE_NIGHT_YES);
        contact.onResume();
        // An alpha of 255 means the WebView got an opaque background colour.
        assertEquals(255, Color.alpha(shadowOf((WebView) v.findViewById(R.id.webview)).getBackgroundColor()));
    }
}
