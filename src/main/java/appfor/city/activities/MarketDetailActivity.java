/*
 * Shows one marketplace listing passed as JSON in the "data" extra, refreshes it from the server,
 * and lets the user reveal the seller's contact or edit or delete the listing. The intent copy is
 * drawn at once by setData, then loadData replaces data with the server copy and draws it again;
 * onResume repeats the load on every resume after the first. Revealing contacts takes two steps:
 * sendSms requests an SMS to the entered phone, and the code typed from it goes into code, which
 * showContact sends with the item id. Edit and delete both send the password typed in the
 * market_pass field, and the server decides whether it matches. The fields data, code and phone
 * are shared between the request callbacks and the dialogs that set them.
 */
package appfor.city.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MarketDetailActivity extends BaseActivity {

    /**
     * Progress dialog for the SMS request; it cannot be cancelled by the user, so the code paths
     * must hide it on success, failure and each early return.
     */
    public ProgressDialog marketLoading;
    /**
     * Current listing: replaced by the intent's JSON in onCreate and by each successful server
     * load, and read by every request for its id.
     */
    Item data = new Item();
    /**
     * Code sent with showContact; set either from the stored preference or from the SMS code
     * dialog.
     */
    String code = "";
    /**
     * Phone number typed in the first contact dialog; sendSms rejects an empty one before any
     * request.
     */
    String phone = "";
    /**
     * Set by the first onResume, so that one skips the load that onCreate already started.
     */
    boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        setColors();
        setLoading();
        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
        marketLoading = new ProgressDialog(this);
        marketLoading.setIndeterminate(true);
        marketLoading.setCancelable(false);
        marketLoading.setMessage(getString(R.string.loading_data_text));

        // The "data" extra is required: for a missing extra Gson yields null, and setData would
        // then dereference it.
        data = gson.fromJson(getIntent().getStringExtra("data"), Item.class);
        // Draws the intent copy right away so the screen is filled before the server reply
        // arrives.
        setData();

        // The "storedCode" preference holds the code of the last successful contact reveal; it is
        // sent again for this item, and the SMS step stays offered in case the server refuses it.
        String storedCode = SharedData.getFromPrefString(this, "storedCode", "");
        // The contact button opens a dialog for the user's phone number; confirming stores it in
        // phone and starts the SMS request.
        findViewById(R.id.contact).setOnClickListener(v -> {
            final Dialog sms_dialog = new Dialog(MarketDetailActivity.this);
            sms_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sms_dialog.setContentView(R.layout.dialog_set_sms_phone);
            sms_dialog.findViewById(R.id.add).setOnClickListener(view -> {
                EditText input = (EditText) sms_dialog.findViewById(R.id.sms_phone);
                phone = input.getText().toString();
                sms_dialog.cancel();
                sendSms();
            });
            sms_dialog.findViewById(R.id.cancel).setOnClickListener(view -> sms_dialog.cancel());
            sms_dialog.setCancelable(true);
            sms_dialog.show();
        });
        if (!Helper.isStringEmpty(storedCode)) {
            // Reuses the stored code for this item's contact request.
            code = storedCode;
            showContact();
        }

        // Refreshes from the server using the id from the intent copy; the first onResume skips
        // its own load because this one is already pending.
        loadData();
    }

    public void loadData() {
        // On success the whole listing is replaced and redrawn; a failed request leaves the
        // current copy on screen unchanged.
        methods.marketItem(data.id).enqueue(new CustomCallback<ItemResponse>() {
            @Override
            public void onSuccess(ItemResponse result) {
                data = result.data;
                setData();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // created is still false on the resume right after onCreate, so only later returns to this
        // screen, such as coming back from the edit screen, trigger another load.
        if (created)
            loadData();
        created = true;
    }

    /**
     * Writes the fields of data into their views and binds the edit, remove and gallery handlers
     * again; it can run any number of times, since each call overwrites texts and replaces
     * listeners.
     */
    public void setData() {
        String message = "";

        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.description)).setText(data.description);
        ((TextView) findViewById(R.id.author)).setText(data.market_item_contact_name);
        ((TextView) findViewById(R.id.create_date)).setText(data.create_date);

        // For a price of 25 the text reads the market_price label followed by "25 €".
        message = getString(R.string.market_price) + " " + data.market_item_price + " €";
        ((TextView) findViewById(R.id.price)).setText(message);
        // Impressions get an "x" suffix, so 40 views read the label followed by "40x".
        message = getString(R.string.market_impressions) + " " + data.market_item_impressions + "x";
        ((TextView) findViewById(R.id.impressions)).setText(message);

        // The category row is made visible only when a title is present; with an empty title its
        // layout visibility is left as it is.
        if (!Helper.isStringEmpty(data.category_title)) {
            findViewById(R.id.category).setVisibility(View.VISIBLE);
            message = getString(R.string.market_category) + " " + data.category_title;
            ((TextView) findViewById(R.id.category)).setText(message);
        }

        // The edit and remove controls are shown for every listing; the only ownership check is
        // the server's check of the typed password.
        findViewById(R.id.edit_block).setVisibility(View.VISIBLE);

        findViewById(R.id.edit).setOnClickListener(v -> edit());

        // Deletion asks for confirmation first; only the positive button calls delete.
        findViewById(R.id.remove).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarketDetailActivity.this);
            builder.setTitle(getString(R.string.market_delete_image_title));
            builder.setMessage(getString(R.string.market_delete_descr));
            builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {
                delete();
            });
            builder.setNegativeButton(getString(R.string.action_cancel), (DialogInterface dialog, int which) -> {
                dialog.cancel();
            });
            builder.show();
        });

        setGallery();
    }

    /**
     * Opens the edit screen only after the server accepts the typed password for this listing.
     */
    public void edit() {
        String pass = ((TextView) findViewById(R.id.market_pass)).getText().toString();
        methods.checkPassword(pass, data.id).enqueue(new CustomCallback<ItemResponse>() {
            @Override
            public void onSuccess(ItemResponse result) {
                Intent intent = new Intent(MarketDetailActivity.this, MarketAddActivity.class);
                // A successful reply without data opens nothing; otherwise "defaults" carries the
                // returned listing as JSON and "password" the accepted password for the edit
                // screen.
                if (result.data != null) {
                    intent.putExtra("defaults", new Gson().toJson(result.data));
                    intent.putExtra("password", pass);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the server's message, for example for a wrong password.
                alert(msg, getString(R.string.error));
            }
        });
    }

    /**
     * Removes the listing with the typed password; on success a toast confirms it and the screen
     * closes, since the listing is gone.
     */
    public void delete() {
        String pass = ((TextView) findViewById(R.id.market_pass)).getText().toString();
        methods.marketRemove(pass, data.id).enqueue(new CustomCallback<ItemResponse>() {
            @Override
            public void onSuccess(ItemResponse result) {
                Toast.makeText(getApplicationContext(), getString(R.string.market_delete_success), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                alert(msg, getString(R.string.error));
            }
        });
    }

    /**
     * Picks one of three layouts by image count: none hides every gallery view, one shows a single
     * large image, and more shows a grid of at most nine thumbnails.
     */
    public void setGallery() {
        // gallery_portal must not be null; an empty list hides the gallery views.
        if (data.gallery_portal.size() > 0) {
            findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);

            if (data.gallery_portal.size() == 1) {
                findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);
                findViewById(R.id.gallery).setVisibility(View.GONE);
                // Loads the large variant of the only image into the single-image view.
                Helper.loadImage(this, (ImageView) findViewById(R.id.gallery_one), data.gallery_portal.get(0).large);

                // Tapping the image opens the gallery screen with the whole listing as JSON in the
                // "Object" extra.
                findViewById(R.id.gallery_one).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent images = new Intent(getApplicationContext(), GalleryDetailActivity.class);
                        images.putExtra("Object", new Gson().toJson(data));
                        startActivity(images);
                    }
                });
                // In the single-image layout the title row ends up hidden again, overriding the
                // visibility set above.
                findViewById(R.id.gallery_title).setVisibility(View.GONE);
            } else {
                findViewById(R.id.gallery).setVisibility(View.VISIBLE);
                findViewById(R.id.gallery_one).setVisibility(View.GONE);

                MyGridView gridview = (MyGridView) findViewById(R.id.gallery);
                // counter starts at 1 and the loop breaks once it passes 9, so at most nine images
                // reach the grid; with 12 images the first nine are shown.
                int counter = 1;
                List<Gallery> list_gallery = new ArrayList<>();

                for (Gallery gallery : data.gallery_portal) {
                    if (counter > 9)
                        break;
                    list_gallery.add(gallery);
                    ++counter;
                }

                // The title counts all images, not only those in the grid: with 12 images it reads
                // the gallery title, " - 12 " and the images label.
                String message = getString(R.string.detail_gallery_title) + " - " + data.gallery_portal.size() + " " + getString(R.string.detail_gallery_title_images);
                ((TextView) findViewById(R.id.gallery_title)).setText(message);

                // Tapping the title opens the full gallery, which is the way to reach images past
                // the first nine.
                findViewById(R.id.gallery_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent images = new Intent(MarketDetailActivity.this, GalleryDetailActivity.class);
                        images.putExtra("Object", new Gson().toJson(data));
                        startActivity(images);
                    }
                });

                // The adapter receives the trimmed list together with the whole listing.
                gridview.setAdapter(new GridGalleryAdapter(list_gallery, data, this));
            }
        } else {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.gallery_one).setVisibility(View.GONE);
            findViewById(R.id.gallery_title).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress dialog first, then checks connectivity and that a phone was entered, so
     * neither failure sends a request.
     */
    public void sendSms() {
        marketLoading.show();
        if (!AppStatus.getInstance(getApplication()).isOnline()) {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(phone)) {
            alert(getString(R.string.motion_phone_error), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        methods.marketSendSms(phone).enqueue(new CustomCallback<TextResponse>() {
            @Override
            public void onSuccess(TextResponse result) {
                // After the SMS is sent, a second dialog asks for the received code; confirming
                // stores it in code and calls showContact.
                marketLoading.hide();
                final Dialog sms_dialog = new Dialog(MarketDetailActivity.this);
                sms_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sms_dialog.setContentView(R.layout.dialog_set_sms_code);
                sms_dialog.findViewById(R.id.add).setOnClickListener(view -> {
                    EditText input = (EditText) sms_dialog.findViewById(R.id.sms_code);
                    code = input.getText().toString();
                    sms_dialog.cancel();
                    showContact();
                });
                sms_dialog.findViewById(R.id.cancel).setOnClickListener(view -> sms_dialog.cancel());
                sms_dialog.setCancelable(true);
                sms_dialog.show();
            }

            @Override
            public void onFailure(int code, String msg) {
                marketLoading.hide();
                alert(msg, getString(R.string.error));
            }
        });
    }

    /**
     * Sends the listing id and current code; on success the contact button is hidden and the email
     * and phone rows appear for whichever values are non-empty.
     */
    public void showContact() {
        methods.marketShowContact(data.id, code).enqueue(new CustomCallback<ItemResponse>() {
            @Override
            public void onSuccess(ItemResponse result) {
                // Keeps the code that was accepted, so later opens reuse it for their items.
                sharedData.setPrefString(getApplicationContext(), "storedCode", code);
                findViewById(R.id.contact).setVisibility(View.GONE);
                // The email row appears only with a non-empty address; tapping it opens a mailto
                // compose intent.
                if (!Helper.isStringEmpty(result.data.market_item_contact_email)) {
                    findViewById(R.id.email).setVisibility(View.VISIBLE);
                    String message = getString(R.string.market_email) + " " + result.data.market_item_contact_email;
                    ((TextView) findViewById(R.id.email)).setText(message);
                    findViewById(R.id.email).setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + result.data.market_item_contact_email));
                        // Starts the intent only if some installed app handles mailto, which
                        // avoids an ActivityNotFoundException when none does.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    });
                }
                if (!Helper.isStringEmpty(result.data.market_item_contact_phone)) {
                    findViewById(R.id.phone).setVisibility(View.VISIBLE);
                    String message = getString(R.string.market_phone) + " " + result.data.market_item_contact_phone;
                    ((TextView) findViewById(R.id.phone)).setText(message);
                    // Tapping the phone row opens the dialer prefilled with the number;
                    // ACTION_DIAL needs no call permission.
                    findViewById(R.id.phone).setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + result.data.market_item_contact_phone));
                        startActivity(intent);
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A refused code shows the server's message and leaves the contact button visible,
                // so the SMS step can be tried again.
                marketLoading.hide();
                alert(msg, getString(R.string.error));
            }
        });
    }
}
