/*
 * Collects a consumer complaint form, optional photo attachments and four spinner selections, then
 * uploads them as one multipart request. onCreate fills the spinners from lists supplied by
 * methods, wires the photo button to the image picker and wires the send button to send. Picked
 * images are appended to files and bitmaps, which share index order and are redrawn by showImages
 * as a two-column grid through createImageItem; tapping a tile asks whether to delete it. send
 * checks the required fields and builds one form part per field plus one attachments[] part per
 * file. On success it shows a non-cancelable dialog whose button closes the screen.
 */
package appfor.city.activities.esc;

import android.annotation.SuppressLint;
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
import android.widget.Spinner;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import com.zalrivel.imagepicker.imagepicker.ImagePicker;
import com.zalrivel.imagepicker.imagepicker.ImagePickerCallback;
import com.zalrivel.imagepicker.imagepicker.model.GalleryPicker;
import com.zalrivel.imagepicker.imagepicker.model.PickedImage;
import com.zalrivel.imagepicker.imagepicker.model.PickedResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class EscCompliantActivity extends BaseActivity implements ImagePickerCallback {

    /**
     * Separate from the inherited loading dialog: created in onCreate, non-cancelable, shown for
     * the whole upload and hidden on a validation error or a request failure.
     */
    public ProgressDialog escLoading;

    /**
     * Kept parallel to bitmaps: entry n of each comes from the same picked image, and the grid's
     * 1-based tile label n maps to index n-1 here. Every file in this list is uploaded by send.
     */
    final List<File> files = new ArrayList<>();
    final List<Bitmap> bitmaps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Create the Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esc_compliant);

        setColors();
        setLoading();

        loadSpinner(findViewById(R.id.payment_method), methods.escPaymentMethods());
        loadSpinner(findViewById(R.id.trader_selling_method), methods.escSellingMethods());
        loadSpinner(findViewById(R.id.trader_country), methods.escTraderCountries());
        loadSpinner(findViewById(R.id.country), methods.escConsumerCountries());

        escLoading = new ProgressDialog(this);
        escLoading.setIndeterminate(true);
        escLoading.setCancelable(false);
        escLoading.setMessage(getString(R.string.loading_data_text));

        setTouchListener(findViewById(R.id.add_photo_from_camera));
        // Each tap builds a fresh picker offering both gallery and camera with single selection,
        // using the package name plus ".provider" as the provider authority; results arrive in
        // onImagePickerResult.
        findViewById(R.id.add_photo_from_camera).setOnClickListener(v -> new ImagePicker.Builder(getPackageName() + ".provider", this)
                .useGallery(true)
                .useCamera(true)
                .autoRotate(true)
                .multipleSelection(false)
                .galleryPicker(GalleryPicker.NATIVE)
                .build().launch(this)
        );

        // Send the report
        findViewById(R.id.send).setOnClickListener(v -> send());
    }

    /**
     * Forwards unchanged to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onImagePickerResult(PickedResult pickedResult) {
        // Multiple and Single results append file and bitmap together, keeping the two lists
        // aligned, then redraw the grid; Empty and Error leave the state and the grid untouched.
        if (pickedResult instanceof PickedResult.Multiple) {
            for (PickedImage pickedImage : ((PickedResult.Multiple) pickedResult).getImages()) {
                files.add(pickedImage.getFile());
                bitmaps.add(pickedImage.getBitmap());
            }
            showImages();
        } else if (pickedResult instanceof PickedResult.Empty) {
            // Picker closed or nothing selected: ignored
        } else if (pickedResult instanceof PickedResult.Error) {
            // Picker errors are ignored
        } else if (pickedResult instanceof PickedResult.Single) {
            PickedImage pickedImage = ((PickedResult.Single) pickedResult).getImage();
            files.add(pickedImage.getFile());
            bitmaps.add(pickedImage.getBitmap());
            showImages();
        }
    }

    @SuppressLint("InflateParams")
    private void showImages() {

        LinearLayout photosLayout = findViewById(R.id.images);
        // The grid is rebuilt from scratch on every change, so clearing first prevents duplicate
        // tiles; with no bitmaps it stays empty.
        photosLayout.removeAllViews();

        if (bitmaps.size() == 0)
            return;

        // Rows are the ceiling of the count over two: 3 images give 1 row plus 1 for the
        // remainder, so 2 rows, the last holding a single tile.
        int rows = bitmaps.size() / 2;
        if (bitmaps.size() % 2 != 0) rows++;
        int imgPos = 0;

        for (int row = 0; row < rows; row++) {

            LinearLayout viewRow = new LinearLayout(getApplicationContext());
            viewRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            viewRow.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < 2; i++) {

                if (imgPos < bitmaps.size()) {

                    LinearLayout parent = new LinearLayout(getApplicationContext());
                    // Zero width with weight 0.5 makes each tile half the row, so a lone tile in
                    // the last row still takes only half the width.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.weight = 0.5f;
                    parent.setLayoutParams(param);
                    parent.setOrientation(LinearLayout.VERTICAL);

                    Bitmap finalBitmap = bitmaps.get(imgPos);
                    // Pre-increment makes the label 1-based: the first bitmap (index 0) is
                    // labelled 1, and the delete handler subtracts one to get back to index 0.
                    int finalImgPos = ++imgPos;
                    createImageItem(finalBitmap, parent, finalImgPos);
                    viewRow.addView(parent);
                }
            }

            photosLayout.addView(viewRow);
        }
    }

    private void createImageItem(Bitmap finalBitmap, LinearLayout parent, int finalImgPos) {

        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View iView = inflater.inflate(R.layout.item_market_add_image, null);

        ImageView mImage = iView.findViewById(R.id.image);
        TextView mPosition = iView.findViewById(R.id.position);
        mImage.setImageBitmap(finalBitmap);
        mPosition.setText(Integer.toString(finalImgPos));

        // Confirming removes the file by position and the bitmap by identity, then rebuilds the
        // grid so every remaining tile gets a fresh label and position; a captured position is
        // only valid until that rebuild.
        iView.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(EscCompliantActivity.this);
            builder.setTitle(getString(R.string.market_delete_image_title));
            builder.setMessage(getString(R.string.market_delete_image_descr));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                files.remove(finalImgPos - 1);
                bitmaps.remove(finalBitmap);
                showImages();
            });
            builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());
            builder.show();
        });

        parent.addView(iView);
    }

    public void send() {

        escLoading.show();

        // Every value is a String taken from the form; EditText fields give their current text,
        // which may be empty.
        Map<String, String> fieldValues = new HashMap<>();
        fieldValues.put("firstname", getTextFromEditText(R.id.firstname));
        fieldValues.put("namesurname", getTextFromEditText(R.id.namesurname));
        fieldValues.put("email", getTextFromEditText(R.id.email));
        fieldValues.put("phone", getTextFromEditText(R.id.phone));
        fieldValues.put("city", getTextFromEditText(R.id.city));
        fieldValues.put("zip", getTextFromEditText(R.id.zip));
        fieldValues.put("address", getTextFromEditText(R.id.address));
        // Spinner values are sent as the selected item's `toString()`, which may be the
        // placeholder item; a spinner whose list has not arrived yet gives "". The required trader
        // country counts as empty on the placeholder (id -1).
        fieldValues.put("country", Objects.toString(((Spinner) findViewById(R.id.country)).getSelectedItem(), ""));
        fieldValues.put("trader_name", getTextFromEditText(R.id.trader_name));
        fieldValues.put("trader_email", getTextFromEditText(R.id.trader_email));
        fieldValues.put("trader_phone", getTextFromEditText(R.id.trader_phone));
        fieldValues.put("trader_city", getTextFromEditText(R.id.trader_city));
        fieldValues.put("trader_zip", getTextFromEditText(R.id.trader_zip));
        fieldValues.put("trader_address", getTextFromEditText(R.id.trader_address));
        Item traderCountry = (Item) ((Spinner) findViewById(R.id.trader_country)).getSelectedItem();
        fieldValues.put("trader_country", traderCountry == null || traderCountry.id == -1 ? "" : traderCountry.toString());
        fieldValues.put("description", getTextFromEditText(R.id.description));
        fieldValues.put("customer_steps", getTextFromEditText(R.id.customer_steps));
        fieldValues.put("trader_solution", getTextFromEditText(R.id.trader_solution));
        fieldValues.put("preffered_resolution", getTextFromEditText(R.id.preffered_resolution));
        fieldValues.put("ammount_paid", getTextFromEditText(R.id.ammount_paid));
        fieldValues.put("bank_info", getTextFromEditText(R.id.bank_info));
        fieldValues.put("transaction_date", getTextFromEditText(R.id.transaction_date));
        fieldValues.put("payment_date", getTextFromEditText(R.id.payment_date));
        fieldValues.put("trader_selling_method", Objects.toString(((Spinner) findViewById(R.id.trader_selling_method)).getSelectedItem(), ""));
        fieldValues.put("payment_method", Objects.toString(((Spinner) findViewById(R.id.payment_method)).getSelectedItem(), ""));

        // Fields that must be filled in
        Set<String> requiredFields = new HashSet<>(Arrays.asList(
                "firstname",
                "namesurname",
                "email",
                "description",
                "customer_steps",
                "trader_solution",
                "preffered_resolution",
                "trader_name",
                "trader_country"
        ));
        Map<String, RequestBody> finalData = new HashMap<>();

        // Stops at the first empty required field met in HashMap iteration order, which is not the
        // on-screen order, hides the loading dialog and names that field's key in the error.
        // Whitespace-only text counts as filled because only isEmpty is checked, and optional
        // fields are sent even when empty.
        for (Map.Entry<String, String> entry : fieldValues.entrySet()) {

            if (requiredFields.contains(entry.getKey())) {
                if (entry.getValue().isEmpty()) {
                    escLoading.hide();
                    alert("Pole " + entry.getKey() + " musí byť vyplnené", getString(R.string.error));
                    return;
                }
            }
            // Each field becomes its own text part with the multipart/form-data media type, keyed
            // by the field name.
            finalData.put(entry.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"), entry.getValue()));
        }

        Call<TextResponse> call;

        // Each file is sent under the same attachments[] part name with its own file name; without
        // files an empty list is passed, so the same call is made either way.
        if (files.size() > 0) {
            List<MultipartBody.Part> fileData = new ArrayList<>();
            for (File file : files) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                fileData.add(MultipartBody.Part.createFormData("attachments[]", file.getName(), requestFile));
            }

            call = methods.sendEscCompliant(finalData, fileData);
        } else {
            call = methods.sendEscCompliant(finalData, new ArrayList<>());
        }

        // The loading dialog is non-cancelable, so both callbacks must take it down or the screen
        // would stay blocked.
        call.enqueue(new CustomCallback<TextResponse>() {
            @Override
            public void onSuccess(TextResponse response) {
                // Dismissed, not hidden: the dialog's button finishes the screen.
                escLoading.dismiss();

                // response.data is appended to the success message; the dialog cannot be
                // cancelled, so its button is the only way out and it also finishes the activity.
                final Dialog dialog = new Dialog(EscCompliantActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert);
                ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText("Hotovo");
                ((TextView) dialog.findViewById(R.id.dialog_alert_text)).setText("Vaša sťažnosť bola úspešne odoslaná. O jej vybavení budete informovaný e-mailom. Bola zaevidovaná pod číslom " + response.data);
                dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(v -> {
                    dialog.dismiss();
                    finish();
                });
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onFailure(int code, String message) {
                // Hidden rather than dismissed so the same dialog can be shown again on a retry;
                // the form and the picked files stay as they were.
                escLoading.hide();
                alert(message, getString(R.string.error));
            }
        });
    }

    /**
     * The cast is unchecked: the id must belong to an EditText in the layout or a
     * ClassCastException is thrown.
     */
    private String getTextFromEditText(int viewId) {
        return ((EditText) findViewById(viewId)).getText().toString();
    }
}
