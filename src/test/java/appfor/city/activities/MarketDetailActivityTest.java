/*
 * Tests the market ad screen and holds the static helpers the form tests share. An ad is opened
 * with a JSON "data" extra that holds only its id, and the screen's own load fills the rest. The
 * contact flow asks for a phone number and then an SMS code, each in a dialog reached through
 * ShadowDialog. A correct code reveals the email and phone and hides the contact button.
 */
package appfor.city.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MarketDetailActivityTest extends AppTest {

    /** Opens an item as the market list does (Helper.setItemDetail) and waits for the server's copy. */
    static MarketDetailActivity open(int id) {
        // Only the id is passed, so every shown field comes from the server's copy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketDetailActivity.class).putExtra("data", "{\"id\":" + id + "}");
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        // An empty title means the load has not finished yet.
        waitUntil(() -> text(detail, R.id.title).length() > 0);
        return detail;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Types into the latest dialog's field and taps its "add" button. */
    static void answer(int field, String value) {
        // Acts on the newest dialog, so call it only after the dialog you want has opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.add).performClick();
    }

    /**
     * A dialog counts as the code prompt only if it has the sms_code field. This tells it apart
     * from the phone prompt and from alerts.
     */
    static boolean codeAsked() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sms_code) != null;
    }

    static void enterCode(String code) {
        waitUntil(MarketDetailActivityTest::codeAsked);
        // Null means the right code, read from the last send_sms_code request the server received.
        // Any other value is typed as it is.
        answer(R.id.sms_code, code != null ? code : lastReceived("market/send_sms_code").get("sent_code").getAsString());
    }

    static int impressions(Activity a) {
        // Strips every non-digit, so "Zobrazenia: 12x" gives 12. Text with no digits would make
        // parseInt throw.
        return Integer.parseInt(text(a, R.id.impressions).replaceAll("\\D", ""));
    }

    static void askContact(MarketDetailActivity detail, String code) {
        detail.findViewById(R.id.contact).performClick();
        answer(R.id.sms_phone, "0911222333");
        enterCode(code);
    }

    @Test
    public void showsItemAndRevealsContactAfterSmsCode() {
        startApp();
        MarketDetailActivity detail = open(1);
        assertEquals("Predám stôl", text(detail, R.id.title));
        assertEquals("Cena: 150 €", text(detail, R.id.price));
        assertTrue(text(detail, R.id.impressions).matches("Zobrazenia: \\d+x"));
        assertEquals("Kategória: Nábytok", text(detail, R.id.category));
        assertTrue(text(detail, R.id.gallery_title).contains(" - 2 "));

        detail.findViewById(R.id.contact).performClick();
        // An empty phone is rejected before any code is asked for.
        answer(R.id.sms_phone, "");
        assertEquals(detail.getString(R.string.motion_phone_error), alertText());
        // "1" is a wrong code. The next round passes null, so the code actually sent is used.
        askContact(detail, "1");
        waitUntil(() -> "Nesprávny overovací kód".equals(alertText()));
        askContact(detail, null);
        waitUntil(() -> detail.findViewById(R.id.email).isShown());
        assertEquals("E-mail: peter@mail.example", text(detail, R.id.email));
        assertEquals("Telefón: 0900111222", text(detail, R.id.phone));
        assertEquals(View.GONE, detail.findViewById(R.id.contact).getVisibility());

        // Opening the same ad again must count as exactly one more view.
        MarketDetailActivity again = open(1);
        // one load, so one impression, per open
        assertEquals(impressions(detail) + 1, impressions(again));
        // the accepted code is stored and sent again: the contact shows without a new SMS
        waitUntil(() -> again.findViewById(R.id.phone).isShown());
        assertEquals(View.GONE, again.findViewById(R.id.contact).getVisibility());
    }

    @Test
    public void editAndDeleteCheckThePassword() {
        startApp();
        MarketDetailActivity detail = open(1);
        // Item 1's password field is left empty, so the server answers with the wrong-password
        // message.
        detail.findViewById(R.id.edit).performClick();
        waitUntil(() -> "Nesprávne heslo".equals(alertText()));

        MarketDetailActivity other = open(4);
        // The wrong password comes first and must leave the screen open. The right one removes the
        // ad and finishes the activity.
        for (String pass : new String[]{"zle", "kolobezka"}) {
            type(other, R.id.market_pass, pass);
            other.findViewById(R.id.remove).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Either outcome ends the wait, so the loop goes on after the rejection as well as
            // after the removal.
            waitUntil(() -> "Nesprávne heslo".equals(alertText()) || other.isFinishing());
        }
        assertEquals("Inzerát bol odstránený.", ShadowToast.getTextOfLatestToast());
        // The removal path holds the ad id and the accepted password.
        assertEquals("market/remove/4/kolobezka", lastReceived("market/remove").get("path").getAsString());
    }
}
