/*
 * Tests the tab where a user submits a post, reusing ContactFragmentTest's activity and tab
 * helpers. open finds the tab by its title and waits for the loading dialog to close. The tests
 * fill the fields in FIELDS with VALUES, press send, and check the JSON body recorded for
 * customContent/send. One test attaches a picture after a permission grant and sends an event; the
 * other walks through the validation alerts, switches the type to news, and ends with the offline
 * alert.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import appfor.city.AppTest;
import appfor.city.activities.MainActivity;
import appfor.city.demo.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CustomContentFragmentTest extends AppTest {

    /**
     * Author, title, content and start date, in the order the form reports them missing; VALUES
     * holds the text for the same index.
     */
    static final int[] FIELDS = {R.id.author, R.id.title, R.id.content, R.id.date_from};
    static final String[] VALUES = {"Jana", "Jarmok", "Jarmok na námestí.", "2027-05-01"};

    private MainActivity main;
    /**
     * Root view of the tab, set by open.
     */
    private View v;

    private void open() {
        main = ContactFragmentTest.main();
        v = ContactFragmentTest.tab(main, "Pridať príspevok").getView();
        waitUntil(() -> !main.loading.isShowing()); // the neighbour tabs load too
    }

    private JsonObject send() throws Exception {
        v.findViewById(R.id.send).performClick();
        // The thank-you alert marks the send as finished, and the loading dialog must be gone by
        // then.
        waitUntil(() -> "Ďakujeme, vaša správa bola odoslaná.".equals(alertText()));
        assertFalse(main.loading.isShowing());
        // Returns the request body recorded for this path.
        return lastReceived("customContent/send");
    }

    @Test
    public void eventIsSentWithPictureFromChooser() throws Exception {
        open();
        // The default type is event, so the date fields start out visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.dates).getVisibility());
        for (int i = 0; i < FIELDS.length; i++) ((EditText) v.findViewById(FIELDS[i])).setText(VALUES[i]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        v.findViewById(R.id.add_image).performClick();
        // the grant comes back to the activity, which hands it to the tab: one tap opens the picker
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1; the activity passes it
        // on to the tab.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker is a chooser whose wrapped intent asks for content; once answerPicker has
        // handled it, the preview image is visible.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) answerPicker(main).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(View.VISIBLE, v.findViewById(R.id.image).getVisibility());

        JsonObject post = send();
        assertEquals("event", post.get("type").getAsString());
        assertEquals("2027-05-01", post.get("date_start").getAsString());
        // The first attached file is listed under the part name picture.
        assertEquals("picture", post.getAsJsonArray("files").get(0).getAsJsonObject().get("part").getAsString());
        // A successful send clears the form and hides the preview.
        assertEquals("", ContactFragmentTest.text(v, R.id.title));
        assertEquals(View.GONE, v.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void alertsAndNewsWithoutDates() throws Exception {
        open();
        String[] errors = {"Vyplňte autora.", "Vyplňte názov.", "Vyplňte text.", "Vyplňte dátum začiatku podujatia."};
        // Each press reports the first empty field. Filling one field per round moves the alert to
        // the next one, ending with the start date, which stays empty.
        for (int i = 0; i < 4; i++) {
            v.findViewById(R.id.send).performClick();
            assertEquals(errors[i], alertText());
            if (i < 3) ((EditText) v.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        ((Spinner) v.findViewById(R.id.type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, v.findViewById(R.id.dates).getVisibility());
        JsonObject post = send();
        assertEquals("news", post.get("type").getAsString());
        // News posts still send date_start, as an empty string, and they send no files.
        assertEquals("", post.get("date_start").getAsString());
        assertEquals(0, post.getAsJsonArray("files").size());

        setOffline();
        // Without a connection, send stops at the connection alert.
        v.findViewById(R.id.send).performClick();
        assertEquals("Nie ste pripojený na internet.", alertText());
    }
}
