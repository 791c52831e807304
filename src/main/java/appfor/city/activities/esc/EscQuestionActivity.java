/*
 * Collects the ESC question form and posts it as one multipart request. The request carries eight
 * text fields, the selected country and any number of picked images. The picker callback appends
 * each image to two parallel lists, and the thumbnail strip is rebuilt from those lists after
 * every change. When the server answers, the screen shows a dialog with the returned number, and
 * closing that dialog ends the screen.
 */
package appfor.city.activities.esc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import com.zalrivel.imagepicker.imagepicker.ImagePicker;
import com.zalrivel.imagepicker.imagepicker.ImagePickerCallback;
import com.zalrivel.imagepicker.imagepicker.model.GalleryPicker;
import com.zalrivel.imagepicker.imagepicker.model.PickedImage;
import com.zalrivel.imagepicker.imagepicker.model.PickedResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Question form of the ESC module, sent as one multipart request with the attached pictures.
 * Like the complaint form, `files` (upload) and `bitmaps` (thumbnails) stay in step.
 */
public class EscQuestionActivity extends BaseActivity implements ImagePickerCallback {

    /**
     * The form fields in the order sendEscQuestion takes them; the first four must be filled in.
     */
    private static final int[] FIELDS = {R.id.firstname, R.id.namesurname, R.id.email, R.id.description,
            R.id.phone, R.id.city, R.id.zip, R.id.address};

    /**
     * files and bitmaps are always added and removed at the same index. Index n therefore is one
     * attachment: its file is uploaded and its bitmap is shown.
     */
    final List<File> files = new ArrayList<>();
    final List<Bitmap> bitmaps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esc_question);

        setColors();
        setLoading();

        // The country spinner is filled from the API call for the ESC consumer countries.
        loadSpinner(findViewById(R.id.country), methods.escConsumerCountries());

        setTouchListener(findViewById(R.id.add_photo_from_camera));
        // The picker hands out file URIs through the package's ".provider" authority. It allows
        // one image per launch, from either the gallery or the camera, and rotates it upright.
        findViewById(R.id.add_photo_from_camera).setOnClickListener(v -> new ImagePicker.Builder(getPackageName() + ".provider", this)
                .useGallery(true)
                .useCamera(true)
                .autoRotate(true)
                .multipleSelection(false)
                .galleryPicker(GalleryPicker.NATIVE)
                .build().launch(this)
        );

        findViewById(R.id.send).setOnClickListener(v -> send());
    }

    @Override
    public void onImagePickerResult(PickedResult pickedResult) {
        // Empty and error results leave the attachments unchanged.
        if (pickedResult instanceof PickedResult.Single) {
            // The file is stored for upload and the bitmap for its thumbnail.
            PickedImage pickedImage = ((PickedResult.Single) pickedResult).getImage();
            files.add(pickedImage.getFile());
            bitmaps.add(pickedImage.getBitmap());
            showImages();
        }
    }

    /**
     * One thumbnail per attachment, numbered from 1; a tap asks before removing it.
     */
    private void showImages() {
        LinearLayout photosLayout = findViewById(R.id.images);
        // All thumbnails are rebuilt from the lists, so the numbering and each row's pos always
        // match the current indexes.
        photosLayout.removeAllViews();

        for (int i = 0; i < bitmaps.size(); i++) {
            // pos is fixed for each row. This is correct because any removal redraws every row;
            // for example, removing image 2 of 3 shows the old image 3 as "2" with pos 1.
            final int pos = i;
            View iView = getLayoutInflater().inflate(R.layout.item_market_add_image, photosLayout, false);
            ((ImageView) iView.findViewById(R.id.image)).setImageBitmap(bitmaps.get(i));
            ((TextView) iView.findViewById(R.id.position)).setText(Integer.toString(i + 1));

            iView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(EscQuestionActivity.this);
                builder.setTitle(getString(R.string.market_delete_image_title));
                builder.setMessage(getString(R.string.market_delete_image_descr));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // pos is an int, so these calls use remove(int index), not remove(Object).
                    files.remove(pos);
                    bitmaps.remove(pos);
                    showImages();
                });
                builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());
                builder.show();
            });

            photosLayout.addView(iView);
        }
    }

    /**
     * Checks the required fields (the first one left empty is reported by its label), then sends
     * the form and shows the registration number the server returns.
     */
    private void send() {
        // The loader is shown at once, so every early return below must hide it again.
        loading.show();

        RequestBody[] parts = new RequestBody[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = findViewById(FIELDS[i]);
            String value = field.getText().toString();
            // Only the first four FIELDS are required. The value is not trimmed, so a field
            // holding only spaces counts as filled in.
            if (i < 4 && value.isEmpty()) {
                hideLoading();
                // The message names the empty field by its hint text.
                alert(getString(R.string.esc_question_required, field.getHint()), getString(R.string.error));
                return;
            }
            // Optional fields that are left empty are still sent, as empty parts.
            parts[i] = RequestBody.create(MediaType.parse("multipart/form-data"), value);
        }
        String country = ((Spinner) findViewById(R.id.country)).getSelectedItem().toString();

        List<MultipartBody.Part> fileData = new ArrayList<>();
        for (File file : files) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Each picked image becomes one "attachments[]" part under its own file name. With no
            // images, the list is sent empty.
            fileData.add(MultipartBody.Part.createFormData("attachments[]", file.getName(), requestFile));
        }

        // parts[0] to parts[7] follow the order of FIELDS, and the country is the ninth argument.
        methods.sendEscQuestion(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6], parts[7],
                RequestBody.create(MediaType.parse("multipart/form-data"), country), fileData).enqueue(new CustomCallback<TextResponse>() {
            @Override
            public void onSuccess(TextResponse response) {
                hideLoading();

                // Only the button closes the dialog, and it also closes this screen.
                final Dialog dialog = new Dialog(EscQuestionActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert);
                ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText(getString(R.string.esc_question_done));
                ((TextView) dialog.findViewById(R.id.dialog_alert_text)).setText(getString(R.string.esc_question_success, response.data));
                dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(v -> {
                    dialog.dismiss();
                    finish();
                });
                // Back presses and touches outside cannot dismiss the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                // On failure the form keeps its values and attachments, so the user can send
                // again.
                alert(message, getString(R.string.error));
            }
        });
    }
}
