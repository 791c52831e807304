/*
 * Builds a form screen that either creates a new market item or edits an existing one, with
 * pictures. When the intent carries a "defaults" JSON item, setDefaults fills the fields and keeps
 * the edit password, and the screen is in edit mode, which every later id check relies on;
 * otherwise it creates a new item. Picked pictures go into two parallel lists: files for upload
 * and bitmaps for display. showImages redraws the server gallery and the local pictures as
 * two-column grids. Submitting runs sendSms for the checks and, for a new item, an SMS code
 * dialog; send then saves the item and uploads each file under the resulting id.
 */
package appfor.city.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import com.zalrivel.imagepicker.imagepicker.ImagePicker;
import com.zalrivel.imagepicker.imagepicker.ImagePickerCallback;
import com.zalrivel.imagepicker.imagepicker.model.GalleryPicker;
import com.zalrivel.imagepicker.imagepicker.model.PickedImage;
import com.zalrivel.imagepicker.imagepicker.model.PickedResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class MarketAddActivity extends BaseActivity implements ImagePickerCallback {

    // dialogs
    public ProgressDialog marketLoading;

    // variables
    private List<Item> categories = new ArrayList<>();
    /**
     * Holds the item being edited. An id above 0 switches sendSms and send to edit behaviour, and
     * gallery_portal lists the pictures already on the server.
     */
    private Item defaults = new Item();

    /**
     * Kept in step with bitmaps: the same picture sits at the same position in both lists, and a
     * deletion removes it from both.
     */
    final List<File> files = new ArrayList<>();
    final List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * SMS code the user typed for a new item; send passes it to sendMarket.
     */
    String code = "";
    /**
     * Edit password taken from the intent. editMarket and removeImage use it instead of the
     * password field.
     */
    String pass = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_add);

        setColors();
        setLoading();

        setDefaults();
        categories();

        marketLoading = new ProgressDialog(this);
        marketLoading.setIndeterminate(true);
        marketLoading.setCancelable(false);
        marketLoading.setMessage(getString(R.string.loading_data_text));

        // The send button only starts the checks in sendSms. Saving happens later in send,
        // directly for an edit or after the SMS code for a new item.
        findViewById(R.id.send).setOnClickListener(v -> sendSms());

        setTouchListener(findViewById(R.id.add_photo_from_camera));
        findViewById(R.id.add_photo_from_camera).setOnClickListener(v -> {
            // The first argument is the package name plus ".provider". Gallery and camera are both
            // allowed with one picture per pick, and the result comes back through
            // onImagePickerResult.
            new ImagePicker.Builder(getPackageName() + ".provider", this)
                    .useGallery(true)
                    .useCamera(true)
                    .autoRotate(true)
                    .multipleSelection(false)
                    .galleryPicker(GalleryPicker.NATIVE)
                    .build()
                    .launch(this);
        });
    }

    public void setDefaults() {
        String all = getIntent().getStringExtra("defaults");

        // Without the extra, defaults stays the Item created with the field, and the password
        // field stays visible.
        if (Helper.isStringEmpty(all))
            return;

        // From here on, defaults.id decides between edit and new, and its gallery_portal feeds
        // showImages.
        defaults = gson.fromJson(all, Item.class);

        ((EditText) findViewById(R.id.market_name)).setText(defaults.title);
        ((EditText) findViewById(R.id.market_phone)).setText(defaults.market_item_contact_phone);
        ((EditText) findViewById(R.id.market_price)).setText(defaults.market_item_price);
        ((EditText) findViewById(R.id.market_person_name)).setText(defaults.market_item_contact_name);
        // The password block is hidden when editing, because the stored password from the intent
        // is used instead.
        findViewById(R.id.pass_block).setVisibility(View.GONE);
        findViewById(R.id.pass_label).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.market_email)).setText(defaults.market_item_contact_email);
        ((EditText) findViewById(R.id.content)).setText(defaults.description);

        pass = getIntent().getStringExtra("password");
        ((TextView) findViewById(R.id.market_send_button_text)).setText(getString(R.string.market_edit_button));

        // Shows the server gallery right away; no local pictures exist yet at this point.
        showImages();
    }

    public void categories() {
        String all = getIntent().getStringExtra("categories");

        // Categories passed in the intent avoid a request. Otherwise they are fetched: an empty
        // reply keeps the current list, and a failure is ignored.
        if (Helper.isStringEmpty(all)) {
            methods.marketCategories().enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    if (response.data.size() > 0) {
                        categories = response.data;
                    }
                }

                @Override
                public void onFailure(int status, String message) {

                }
            });
        } else {
            // The intent JSON is parsed as a full list response, and only its data list is kept.
            ItemListResponse response = gson.fromJson(all, ItemListResponse.class);
            categories = response.data;
        }
    }

    /*
    Methods
     */

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onImagePickerResult(PickedResult pickedResult) {
        // Empty and error results leave both lists unchanged. Only Multiple and Single append to
        // files and bitmaps and then redraw.
        if (pickedResult instanceof PickedResult.Empty) {
            // nothing was picked
        } else if (pickedResult instanceof PickedResult.Error) {
            // picking failed, ignored
        } else if (pickedResult instanceof PickedResult.Multiple) {
            /*
            Multiple images
             */
            Iterator<PickedImage> iterator = ((PickedResult.Multiple) pickedResult).getImages().iterator();

            while (iterator.hasNext()) {
                PickedImage pickedImage = iterator.next();

                files.add(pickedImage.getFile());
                bitmaps.add(pickedImage.getBitmap());
            }

            showImages();
        } else if (pickedResult instanceof PickedResult.Single) {
            /*
            Single image selected
             */
            PickedImage singlePickedImage = ((PickedResult.Single) pickedResult).getImage();

            // Both lists grow together, so that deletion by label position in createImageItem hits
            // the matching file.
            files.add(singlePickedImage.getFile());
            bitmaps.add(singlePickedImage.getBitmap());

            showImages();
        }
    }

    private void showImages() {
        LinearLayout wrapper = findViewById(R.id.images);
        // Every call rebuilds the whole grid from the two lists. It must therefore run after each
        // add or delete to keep the labels and click handlers matching the lists.
        wrapper.removeAllViews();

        if (defaults.gallery_portal.size() > 0) {
            // An odd count adds a row for the last image. With 3 images, rows is 1 + 1 = 2; with
            // 4, it is 2.
            int rows = defaults.gallery_portal.size() / 2;

            if (defaults.gallery_portal.size() % 2 != 0) {
                rows = rows + 1;
            }

            int current = 0;

            for (int i = 0; i < rows; i++) {
                LinearLayout row = new LinearLayout(getApplicationContext());
                LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(row_params);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (int b = 0; b < 2; b++) {
                    // On the last row of an odd count, the second pass finds no picture left and
                    // adds no column.
                    if (current < defaults.gallery_portal.size()) {
                        LinearLayout column = new LinearLayout(getApplicationContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 0.5f;
                        column.setLayoutParams(params);
                        column.setOrientation(LinearLayout.VERTICAL);

                        Gallery image = defaults.gallery_portal.get(current);

                        // current is raised before the call, so the labels start at 1.
                        current++;
                        createImageItem(image, column, current);

                        row.addView(column);
                    }
                }

                wrapper.addView(row);
            }
        }

        // With no local pictures, only the gallery rows remain.
        if (bitmaps.size() == 0)
            return;

        // Local pictures are paired the same way but counted separately. For example, 5 bitmaps
        // give 2 + 1 = 3 rows; the last row holds one column, which takes the whole width because
        // the row sets no weight sum.
        int rows = bitmaps.size() / 2;

        if (bitmaps.size() % 2 != 0) {
            rows = rows + 1;
        }

        // Numbering restarts at 1 for local pictures, and createImageItem turns this label back
        // into a list position.
        int current = 0;

        for (int i = 0; i < rows; i++) {
            LinearLayout row = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(row_params);
            row.setOrientation(LinearLayout.HORIZONTAL);

            for (int b = 0; b < 2; b++) {
                if (current < bitmaps.size()) {
                    LinearLayout column = new LinearLayout(getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 0.5f;
                    column.setLayoutParams(params);
                    column.setOrientation(LinearLayout.VERTICAL);

                    Bitmap image = bitmaps.get(current);

                    current++;
                    createImageItem(image, column, current);

                    row.addView(column);
                }
            }

            wrapper.addView(row);
        }
    }

    /**
     * Adds one local picture cell labelled with index, which is one above the picture's position
     * in bitmaps and files. A tap asks to confirm removal.
     */
    private void createImageItem(final Bitmap bitmap, LinearLayout column, int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached to the column at the end of the method.
        View view = Objects.requireNonNull(inflater).inflate(R.layout.item_market_add_image, null);

        ImageView image = view.findViewById(R.id.image);
        TextView position = view.findViewById(R.id.position);

        image.setImageBitmap(bitmap);
        position.setText(Integer.toString(index));

        view.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarketAddActivity.this);
            builder.setTitle(getString(R.string.market_delete_image_title));
            builder.setMessage(getString(R.string.market_delete_image_descr));

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // files is trimmed by position and bitmaps by object. For the cell labelled 2,
                // files loses entry 1 and bitmaps loses that same Bitmap, so the two lists stay
                // aligned.
                files.remove(index - 1);
                bitmaps.remove(bitmap);
                showImages();
            });
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());

            builder.show();
        });

        column.addView(view);
    }

    /**
     * Adds one server picture cell, loaded from its large URL. A confirmed tap deletes it on the
     * server and from the gallery list.
     */
    private void createImageItem(final Gallery image, LinearLayout column, int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = Objects.requireNonNull(inflater).inflate(R.layout.item_market_add_image, null);

        ImageView image_view = view.findViewById(R.id.image);
        TextView position = view.findViewById(R.id.position);

        Helper.loadImage(this, image_view, image.large);
        // The id is copied for the dialog callback that sends the removal.
        final int id = image.id;
        position.setText(Integer.toString(index));

        view.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarketAddActivity.this);
            builder.setTitle(getString(R.string.market_delete_image_title));
            builder.setMessage(getString(R.string.market_delete_image_descr));

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // The request is not awaited: the picture leaves the gallery list and the grid at
                // once.
                removeImage(id);
                defaults.gallery_portal.remove(image);
                showImages();
            });
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());

            builder.show();
        });

        column.addView(view);
    }

    /*
    SEND
     */

    public void sendSms() {
        // The spinner is shown before validation, so each failing check has to hide it before
        // returning.
        marketLoading.show();

        String name = ((EditText) findViewById(R.id.market_name)).getText().toString();
        String phone = ((EditText) findViewById(R.id.market_phone)).getText().toString();
        String price = ((EditText) findViewById(R.id.market_price)).getText().toString();
        String contactName = ((EditText) findViewById(R.id.market_person_name)).getText().toString();
        String pass_add = ((EditText) findViewById(R.id.market_pass)).getText().toString();
        String text = ((EditText) findViewById(R.id.content)).getText().toString();

        // errors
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

        if (Helper.isStringEmpty(price)) {
            alert(getString(R.string.market_price_error), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(contactName)) {
            alert(getString(R.string.market_person_name_error), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        // A password is required only for a new item; an edit uses the one from the intent.
        if (Helper.isStringEmpty(pass_add) && defaults.id < 1) {
            alert(getString(R.string.market_pass_error), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(name)) {
            alert(getString(R.string.custom_content_title_label_error), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(text)) {
            alert(getString(R.string.custom_content_content_error), getString(R.string.error));
            marketLoading.hide();
            return;
        }

        // Editing skips the SMS step. A new item first asks the server to send a code to the
        // entered phone.
        if (defaults.id > 0)
            send();
        else {
            methods.marketSendSms(phone).enqueue(new CustomCallback<TextResponse>() {
                @Override
                public void onSuccess(TextResponse response) {
                    marketLoading.hide();
                    // On success the user types the code in a dialog. Add stores it and calls
                    // send; Cancel only closes the dialog, and nothing is saved.
                    final Dialog dialog = new Dialog(MarketAddActivity.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_set_sms_code);

                    dialog.findViewById(R.id.add).setOnClickListener(view -> {
                        // Stored in the field because send reads it when building the sendMarket
                        // call.
                        code = ((EditText) dialog.findViewById(R.id.sms_code)).getText().toString();
                        dialog.cancel();

                        send();
                    });
                    dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.cancel());

                    dialog.setCancelable(true);

                    dialog.show();
                }

                @Override
                public void onFailure(int status, String message) {
                    marketLoading.hide();
                    alert(message, getString(R.string.error));
                }
            });
        }


    }

    /**
     * Reads the fields again because it may run later from the SMS dialog. It then saves the item:
     * editMarket with the stored password for an edit, or sendMarket with the typed password and
     * the SMS code for a new item.
     */
    public void send() {
        marketLoading.show();

        String name = ((EditText) findViewById(R.id.market_name)).getText().toString();
        String phone = ((EditText) findViewById(R.id.market_phone)).getText().toString();
        String price = ((EditText) findViewById(R.id.market_price)).getText().toString();
        String contactName = ((EditText) findViewById(R.id.market_person_name)).getText().toString();
        String pass_add = ((EditText) findViewById(R.id.market_pass)).getText().toString();
        String email = ((EditText) findViewById(R.id.market_email)).getText().toString();
        String text = ((EditText) findViewById(R.id.content)).getText().toString();

        Call<ItemResponse> call;

        if (defaults.id > 0) {
            call = methods.editMarket(defaults.id, name, contactName, email, text, phone, price, pass);
        } else {
            call = methods.sendMarket(name, contactName, email, text, phone, price, pass_add, code);
        }

        call.enqueue(new CustomCallback<ItemResponse>() {
            @Override
            public void onSuccess(ItemResponse response) {
                marketLoading.hide();

                // Uploads use the id the server returned, or the edited item's id when the reply
                // has none above 0. Each upload runs in the background, and the dialog below does
                // not wait for them.
                if (response.data.id > 0) {
                    for (File file : files) {
                        sendImage(response.data.id, file);
                    }
                } else if (defaults.id > 0) {
                    for (File file : files) {
                        sendImage(defaults.id, file);
                    }
                }

                final Dialog dialog = new Dialog(MarketAddActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert);

                ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText("Hotovo");
                ((TextView) dialog.findViewById(R.id.dialog_alert_text)).setText(Helper.fromHtml(
                        getString((defaults.id > 0) ? R.string.market_success_edit_message : R.string.market_success_message)
                ));

                dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(view -> {
                    dialog.dismiss();
                    finish();
                });

                // Only the dialog's button closes it, and that button also finishes the activity.
                dialog.setCancelable(false);

                dialog.show();
            }

            @Override
            public void onFailure(int status, String message) {
                marketLoading.hide();
                alert(message, getString(R.string.error));
            }
        });
    }

    /**
     * Sends the item id and the image as a multipart form. The file goes under the part name
     * "picture". A failure is told in a toast, since the screen may already be closed.
     */
    public void sendImage(int id, File file) {
        // Parse the Content-Type Header to form a multipart/form-data
        RequestBody itemIdPart = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(id));
        // The whole file becomes the body of the picture part.
        RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // Prepare the file or image for upload
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("picture", file.getName(), requestImage);

        methods.addMarketImage(itemIdPart, fileToUpload).enqueue(new CustomCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject response) {
            }

            @Override
            public void onFailure(int status, String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Authenticated with the stored edit password. A failure is shown, since the image is already
     * gone from the screen.
     */
    public void removeImage(int id) {
        // Sends the item id, the edit password and the picture id.
        methods.removeImage(defaults.id, pass, id).enqueue(new CustomCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject response) {
            }

            @Override
            public void onFailure(int status, String message) {
                alert(message, getString(R.string.error));
            }
        });
    }

}
