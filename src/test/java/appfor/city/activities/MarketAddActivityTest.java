/*
 * Tests the market form for new and edited ads. It picks an image, fills the fields in FIELDS
 * order, confirms with an SMS code, and checks the JSON the server received. The edit test opens
 * an existing ad and gets the form from the intent its edit button starts. It then removes server
 * images one at a time and checks the ad's gallery after each resume. Opening, typing, reading
 * text and entering codes use the helpers in MarketDetailActivityTest.
 */
package appfor.city.activities;

import static appfor.city.activities.MarketDetailActivityTest.enterCode;
import static appfor.city.activities.MarketDetailActivityTest.open;
import static appfor.city.activities.MarketDetailActivityTest.text;
import static appfor.city.activities.MarketDetailActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import appfor.city.AppTest;
import appfor.city.demo.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MarketAddActivityTest extends AppTest {

    /**
     * The order matches the order the form checks its fields in. The empty-field test fills one
     * field per failed send and expects the next field's error.
     */
    static final int[] FIELDS = {R.id.market_phone, R.id.market_price, R.id.market_person_name, R.id.market_pass, R.id.market_name, R.id.content};

    /** The first row of image thumbnails (one column per image). */
    static ViewGroup firstRow(Activity a) {
        // Returns null when the images container has no rows, which the last wait below allows
        // for.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.images)).getChildAt(0);
    }

    @Test
    public void newItemNeedsSmsCodeThenUploadsPickedImage() throws Exception {
        startApp();
        MarketAddActivity form = Robolectric.buildActivity(MarketAddActivity.class).setup().get();
        form.findViewById(R.id.add_photo_from_camera).performClick();
        answerPicker(form);
        // One picked image must show as one column in the first row.
        assertEquals(1, firstRow(form).getChildCount());

        String[] values = {"0944555666", "80", "Jana Nová", "tajne", "Predám kreslo", "Kožené kreslo."};
        for (int i = 0; i < FIELDS.length; i++) type(form, FIELDS[i], values[i]);
        form.findViewById(R.id.send).performClick();
        // Null makes enterCode read back the code the server sent, so the correct code is entered.
        enterCode(null);
        waitUntil(() -> form.getString(R.string.market_success_message).equals(alertText()));
        JsonObject sent = lastReceived("market/add");
        assertEquals("Predám kreslo", sent.get("market_item_title").getAsString());
        assertEquals("tajne", sent.get("market_item_password").getAsString());

        // Images upload only after the ad exists, in a request carrying the new ad's id. That id
        // is used to open the new ad.
        waitUntil(() -> lastReceived("market/add_image") != null);
        MarketDetailActivity item = open(lastReceived("market/add_image").get("market_item_id").getAsInt());
        assertEquals("Predám kreslo", text(item, R.id.title));
        waitUntil(() -> item.findViewById(R.id.gallery_one).isShown());
    }

    @Test
    public void emptyFieldsWrongCodeAndOfflineAlert() {
        startApp();
        MarketAddActivity form = Robolectric.buildActivity(MarketAddActivity.class).setup().get();
        // The errors are in FIELDS order: each send fails on the first field still empty, and the
        // test then fills that field. The same digit string goes into every field, so it also
        // passes the phone and price checks.
        int[] errors = {R.string.motion_phone_error, R.string.market_price_error, R.string.market_person_name_error,
                R.string.market_pass_error, R.string.custom_content_title_label_error, R.string.custom_content_content_error};
        for (int i = 0; i < FIELDS.length; i++) {
            form.findViewById(R.id.send).performClick();
            assertEquals(form.getString(errors[i]), alertText());
            type(form, FIELDS[i], "0944000111");
        }
        form.findViewById(R.id.send).performClick();
        // "1" is not the code the server sent, so it is rejected.
        enterCode("1");
        waitUntil(() -> "Nesprávny overovací kód".equals(alertText()));

        setOffline();
        form.findViewById(R.id.send).performClick();
        // Offline, the send stops with the connection error before any SMS step.
        assertEquals(form.getString(R.string.report_error_connect), alertText());
    }

    @Test
    public void editSendsStoredPasswordAndRemovesServerImage() {
        startApp();
        MarketDetailActivity detail = open(3);
        type(detail, R.id.market_pass, "skrina");
        detail.findViewById(R.id.edit).performClick();
        // The edit form starts only after the server accepts the password, hence the wait for a
        // started intent.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        MarketAddActivity form = Robolectric.buildActivity(MarketAddActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Ad 3 holds two server images, shown as two columns.
        assertEquals(2, firstRow(form).getChildCount());

        ((ViewGroup) firstRow(form).getChildAt(0)).getChildAt(0).performClick();
        // Confirming the dialog sends the removal. The wait below reads the request path with the
        // ad id, the password and the image id, here 3, skrina and 503.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> lastReceived("market/remove_image") != null);
        assertEquals("market/remove_image/3/skrina/503", lastReceived("market/remove_image").get("path").getAsString());
        assertEquals(1, firstRow(form).getChildCount());

        type(form, R.id.market_price, "55");
        form.findViewById(R.id.send).performClick();
        waitUntil(() -> form.getString(R.string.market_success_edit_message).equals(alertText()));
        JsonObject sent = lastReceived("market/edit");
        assertEquals("skrina", sent.get("password").getAsString());
        assertEquals("55", sent.get("market_item_price").getAsString());

        // back on the ad, the gallery follows the pictures left: one shows large, none hides it
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        waitUntil(() -> detail.findViewById(R.id.gallery_one).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.gallery).getVisibility());
        ((ViewGroup) firstRow(form).getChildAt(0)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the last image is gone the row may be removed entirely, so a null row counts as
        // empty.
        waitUntil(() -> firstRow(form) == null || firstRow(form).getChildCount() == 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        // With no pictures left, the single image view is no longer shown.
        waitUntil(() -> !detail.findViewById(R.id.gallery_one).isShown());
    }
}
