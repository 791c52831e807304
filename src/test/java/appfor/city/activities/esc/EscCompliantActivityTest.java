/*
 * Fills and sends the complaint form, reusing fill and pickImage from EscQuestionActivityTest. The
 * activity is at first only created, so a send tap before the spinner lists load still reports a
 * missing field. The rest of the lifecycle then runs on the same controller, and the test waits
 * for all four spinner adapters. With every text but one filled, the missing trader_solution field
 * is reported by its key, and once it and an attachment are added the request the server received
 * is compared with the success alert and the chosen values.
 */
package appfor.city.activities.esc;

import static appfor.city.activities.esc.EscQuestionActivityTest.fill;
import static appfor.city.activities.esc.EscQuestionActivityTest.pickImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class EscCompliantActivityTest extends AppTest {

    @Test
    public void sendsComplaintAndShowsRegistrationNumber() throws Exception {
        // Calling create() alone runs only onCreate, so the views exist but the spinners are not
        // yet filled.
        ActivityController<EscCompliantActivity> controller = Robolectric.buildActivity(EscCompliantActivity.class).create();
        // sent before the spinners' lists arrive: a required field is reported
        controller.get().findViewById(R.id.send).performClick();
        // Only the fixed ending of the message is checked, not the field it names.
        assertTrue(alertText().endsWith(" musí byť vyplnené"));
        // The remaining lifecycle steps run on the same controller, so the early send tap and the
        // rest of the test share one activity.
        EscCompliantActivity activity = controller.start().postCreate(null).resume().visible().get();
        int[] spinners = {R.id.country, R.id.trader_country, R.id.trader_selling_method, R.id.payment_method};
        // All four spinners need an adapter before items are read or selected.
        waitUntil(() -> Arrays.stream(spinners).allMatch(id -> ((Spinner) activity.findViewById(id)).getAdapter() != null));
        Spinner traderCountry = activity.findViewById(R.id.trader_country);
        assertEquals("Nemecko", traderCountry.getItemAtPosition(2).toString());
        assertEquals("Dobierka", ((Spinner) activity.findViewById(R.id.payment_method)).getItemAtPosition(2).toString());

        fill(activity, R.id.firstname, "Eva");
        fill(activity, R.id.namesurname, "Nová");
        fill(activity, R.id.email, "eva.nova@mail.example");
        fill(activity, R.id.description, "Nedodaný tovar.");
        fill(activity, R.id.customer_steps, "Dvakrát som písala predajcovi.");
        fill(activity, R.id.preffered_resolution, "Vrátenie peňazí.");
        fill(activity, R.id.trader_name, "Shop GmbH");
        activity.findViewById(R.id.send).performClick();
        // The alert names the one field still empty by its key, trader_solution.
        assertEquals("Pole trader_solution musí byť vyplnené", alertText());

        fill(activity, R.id.trader_solution, "Neodpovedal.");
        // Position 2 is the country the request must carry, as asserted below.
        traderCountry.setSelection(2);
        pickImage(activity);
        assertEquals("1", ((TextView) activity.findViewById(R.id.position)).getText().toString());
        activity.findViewById(R.id.send).performClick();
        // String.valueOf turns a missing alert into the text null, so contains cannot throw while
        // no alert is shown yet.
        waitUntil(() -> String.valueOf(alertText()).contains("zaevidovaná"));

        JsonObject sent = lastReceived("esc/process_compliant");
        // The registration number is taken from the request the server received, and the alert
        // must end with that same number.
        String number = sent.get("registration_number").getAsString();
        assertTrue(alertText().endsWith("Bola zaevidovaná pod číslom " + number));
        assertEquals("Nemecko", sent.get("trader_country").getAsString());
        assertEquals("Neodpovedal.", sent.get("trader_solution").getAsString());
        assertEquals(1, sent.getAsJsonArray("files").size());
    }
}
