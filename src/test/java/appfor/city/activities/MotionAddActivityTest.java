/*
 * Tests the motions tab and its add form end to end. It finds the tab by its label, reads the
 * first row of its list and opens that row's detail from the started intent. It then fills and
 * sends a new motion with a photo, a location and an SMS code, and checks that the new motion
 * leads the list. A second test checks the field errors in FIELDS order, a wrong code and the
 * offline message. The main field is set by motionTab and read by detail, so detail works only
 * after a motionTab call.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.AppTest;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MotionAddActivityTest extends AppTest {

    /**
     * The order matches the form's checks, because the error test fills one field per failed send.
     */
    static final int[] FIELDS = {R.id.motion_phone, R.id.motion_title, R.id.content};
    private MainActivity main;

    /** Starts the app and taps the motion tab; returns its list's rows once loaded. */
    private RecyclerView motionTab() {
        // Each call builds a new main activity from a fresh startApp intent, so the list shows the
        // server's current data.
        main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Podnety".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The list is taken from the fragment of the current page, so the tab selection above must
        // already have moved the pager.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a row; returns the detail screen it opens. */
    private View detail(View row) {
        row.performClick();
        // The detail is built from the intent the tap started. Its decor view lets text lookups
        // search the whole screen.
        return Robolectric.buildActivity(MotionDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().getWindow().getDecorView();
    }

    @Test
    public void listDetailAndAddWithPhotoLocationAndSmsCode() throws Exception {
        View row = motionTab().getChildAt(0);
        // The first row has no document tag, and its detail shows an answer.
        assertEquals(View.GONE, row.findViewById(R.id.document_tag).getVisibility());
        View detail = detail(row);
        assertEquals("Nesvieti lampa", text(detail, R.id.title));
        assertEquals("Ján", text(detail, R.id.author));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.answer).getVisibility());

        main.findViewById(R.id.add_motion).performClick();
        MotionAddActivity form = Robolectric.buildActivity(MotionAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String[] values = {"0911222333", "Rozbitá lavička", "Lavička v parku je zlomená."};
        for (int i = 0; i < FIELDS.length; i++) MarketDetailActivityTest.type(form, FIELDS[i], values[i]);
        form.findViewById(R.id.add_photo_from_camera).performClick();
        answerPicker(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.image).getVisibility());
        // The permission and the last known location are set before tapping coordinates, so the
        // form reads this fix. Only the latitude is set, and the sent JSON must carry it as text.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.1486);
        shadowOf(form.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.coordinates).performClick();

        form.findViewById(R.id.send).performClick();
        waitUntil(MarketDetailActivityTest::codeAsked);
        // The code the server sent is read back from the request it received and typed into the
        // code dialog.
        MarketDetailActivityTest.answer(R.id.sms_code, lastReceived("motion/send_sms_code").get("sent_code").getAsString());
        waitUntil(() -> "Ďakujeme, vaša správa bola odoslaná.".equals(alertText()));
        JsonObject sent = lastReceived("motion/send_with_code");
        assertEquals("48.1486", sent.get("motion_latitude").getAsString());
        // The photo travels as a file part named picture.
        assertEquals("picture", sent.getAsJsonArray("files").get(0).getAsJsonObject().get("part").getAsString());

        // Rebuilding the tab loads the list again. The new motion is first, labelled as new, and
        // its detail has no answer yet.
        View added = motionTab().getChildAt(0);
        assertEquals("NOVÝ", text(added, R.id.gallery_text));
        detail = detail(added);
        assertEquals("Rozbitá lavička", text(detail, R.id.title));
        assertEquals(View.GONE, detail.findViewById(R.id.answer).getVisibility());
    }

    @Test
    public void emptyFieldsWrongCodeAndOffline() {
        startApp();
        MotionAddActivity form = Robolectric.buildActivity(MotionAddActivity.class).setup().get();
        // The errors come in FIELDS order, one per send.
        String[] errors = {"Vyplňte telefónne číslo.", "Vyplňte názov.", "Vyplňte text."};
        for (int i = 0; i < FIELDS.length; i++) {
            form.findViewById(R.id.send).performClick();
            assertEquals(errors[i], alertText());
            MarketDetailActivityTest.type(form, FIELDS[i], "0911000111");
        }
        form.findViewById(R.id.send).performClick();
        // "1" is rejected as a wrong code.
        MarketDetailActivityTest.enterCode("1");
        waitUntil(() -> "Nesprávny overovací kód".equals(alertText()));

        setOffline();
        form.findViewById(R.id.send).performClick();
        // Offline, the send stops with the no-internet message.
        assertEquals("Nie ste pripojený na internet.", alertText());
    }
}
