/*
 * Checks the consumer question form. A filled form with one attachment is sent, and the test
 * checks the success alert, the received request fields and that the dialog button closes the
 * form. Empty required fields and an invalid e-mail each raise their own alert. pickImage and fill
 * have package access so that EscCompliantActivityTest can reuse them, and open waits for the
 * country spinner's adapter, which both tests need before they touch the form.
 */
package appfor.city.activities.esc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EscQuestionActivityTest extends AppTest {

    /** Taps "add attachment" and answers the system picker with a 1x1 PNG from the gallery. */
    static void pickImage(Activity activity) {
        activity.findViewById(R.id.add_photo_from_camera).performClick();
        // The assertion requires the answered picker intent to use the ACTION_GET_CONTENT action.
        assertEquals(Intent.ACTION_GET_CONTENT, answerPicker(activity).getAction());
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static EscQuestionActivity open() {
        EscQuestionActivity activity = Robolectric.buildActivity(EscQuestionActivity.class).setup().get();
        // The country list has to be loaded before the form is used, so open returns only once the
        // spinner has an adapter.
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.country)).getAdapter() != null);
        return activity;
    }

    @Test
    public void sendsQuestionWithAttachment() throws Exception {
        EscQuestionActivity activity = open();
        fill(activity, R.id.firstname, "Ján");
        fill(activity, R.id.namesurname, "Malý");
        fill(activity, R.id.email, "jan.maly@mail.example");
        fill(activity, R.id.description, "Ako reklamovať topánky z e-shopu v Rakúsku?");
        fill(activity, R.id.zip, "04001");
        ((Spinner) activity.findViewById(R.id.country)).setSelection(1);
        pickImage(activity);
        assertEquals("1", ((TextView) activity.findViewById(R.id.position)).getText().toString());

        activity.findViewById(R.id.send).performClick();
        waitUntil(() -> alertText() != null);

        String text = alertText();
        // The registration number is the last word of the alert, and rebuilding the alert from the
        // string resource with that number checks the whole message.
        String number = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals(activity.getString(R.string.esc_question_success, number), text);
        JsonObject sent = lastReceived("esc/process_question");
        assertEquals(number, sent.get("registration_number").getAsString());
        assertEquals("Ján", sent.get("firstname").getAsString());
        assertEquals("Ako reklamovať topánky z e-shopu v Rakúsku?", sent.get("description").getAsString());
        assertEquals("04001", sent.get("zip").getAsString());
        assertEquals("Česko", sent.get("country").getAsString());
        // The first files entry records the multipart part name attachments[].
        assertEquals("attachments[]", sent.getAsJsonArray("files").get(0).getAsJsonObject().get("part").getAsString());
        // Pressing the success dialog's button must finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyRequiredFieldOrBadEmailAlerts() {
        EscQuestionActivity activity = open();
        activity.findViewById(R.id.send).performClick();
        // With nothing filled, the first field reported is the name field.
        assertEquals("Pole Meno musí byť vyplnené", alertText());

        fill(activity, R.id.firstname, "Ján");
        fill(activity, R.id.namesurname, "Malý");
        fill(activity, R.id.description, "Otázka");
        activity.findViewById(R.id.send).performClick();
        // With the name, surname and description filled, the e-mail field is reported next.
        assertEquals("Pole E-mail musí byť vyplnené", alertText());

        // the replacement refuses what is not an e-mail address; its message is shown
        fill(activity, R.id.email, "jan.maly");
        activity.findViewById(R.id.send).performClick();
        // This refusal arrives later than the others, so the test waits for the alert to change.
        waitUntil(() -> alertText().startsWith("Neplatný"));
        assertEquals("Neplatný e-mail: jan.maly", alertText());
        // The loading dialog must be closed again after the refusal.
        assertFalse(activity.loading.isShowing());
    }
}
