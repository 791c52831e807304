/*
 * Drives the report tab of the main screen from end to end. It checks the group spinner and its
 * description, then that Send names each empty required field in turn. A complete form must be
 * recorded under report/send with the chosen group and then cleared, and an offline Send must show
 * the no-connection alert.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import com.google.gson.JsonObject;

import org.junit.Test;

public class ReportFragmentTest extends AppTest {

    @Test
    public void groupsAlertsAndSendStoresReport() throws Exception {
        View v = ContactFragmentTest.tab(ContactFragmentTest.main(), "Nahlásiť problém").getView();
        View description = v.findViewById(R.id.report_group_description);
        waitUntil(description::isShown);
        Spinner groups = v.findViewById(R.id.report_group_id);
        assertEquals(2, groups.getCount());
        assertEquals("Verejné osvetlenie", ((TextView) groups.getSelectedView()).getText().toString());
        assertEquals("Nesvietiace alebo poškodené lampy.", ContactFragmentTest.text(v, R.id.report_group_description));
        // Choosing the second group hides the description; idling the main looper lets the
        // spinner's selection callback run before the visibility check.
        groups.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, description.getVisibility());

        int[] fields = {R.id.report_email, R.id.report_name, R.id.report_message};
        String[] errors = {"Vyplňte e-mail.", "Vyplňte meno.", "Vyplňte správu."};
        String[] values = {"jana@mail.example", "Jana Malá", "Kontajner pri škole je plný."};
        // Each pass clicks Send with field i still empty and expects its error, then fills it, so
        // errors come in the order email, name, message and the loop ends with all three filled.
        for (int i = 0; i < fields.length; i++) {
            v.findViewById(R.id.send).performClick();
            assertEquals(errors[i], alertText());
            ((EditText) v.findViewById(fields[i])).setText(values[i]);
        }
        v.findViewById(R.id.send).performClick();
        // The thanks alert arrives asynchronously, so the test waits for it instead of asserting
        // at once.
        waitUntil(() -> "Ďakujeme, vaša správa bola odoslaná.".equals(alertText()));
        JsonObject report = lastReceived("report/send");
        // The second spinner entry (index 1) is expected to go out as group id "2".
        assertEquals("2", report.get("report_id_group").getAsString());
        assertEquals("Kontajner pri škole je plný.", report.get("report_message").getAsString());
        assertEquals("jana@mail.example", report.get("report_email").getAsString());
        assertEquals("Jana Malá", report.get("report_name").getAsString());
        for (int field : fields) assertEquals("", ContactFragmentTest.text(v, field));

        // The fields are empty again here, so the expected connection alert rather than "Vyplňte
        // e-mail." shows the offline check runs before validation.
        setOffline();
        v.findViewById(R.id.send).performClick();
        assertEquals("Nie ste pripojený na internet.", alertText());
    }
}
