/*
 * Collects a motion, with a title, content, contact details, an optional photo and an optional GPS
 * position, and submits it as a multipart request after the phone is verified by SMS. Tapping send
 * runs sendSms, which validates connectivity, phone, title and content, then requests an SMS code;
 * the code typed in the following dialog is stored in code, and send() is called. send() reads the
 * form again, builds one text part per field plus an optional "picture" file part, and on success
 * shows a dialog whose button closes the screen. The photo comes from the image picker callback,
 * which sets file; the coordinates checkbox only asks for location permission, and the position is
 * read at send time.
 */
package appfor.city.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import appfor.city.classes.AppStatus;
import appfor.city.classes.GPSTracker;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class MotionAddActivity extends BaseActivity implements ImagePickerCallback {
    /**
     * Shared by sendSms and send; it cannot be cancelled by the user, so each branch hides it
     * before returning.
     */
    public ProgressDialog motionLoading;
    /**
     * Parsed from the intent's "data" extra in onCreate.
     */
    Item data = new Item();
    /**
     * Photo picked by the user; while it is null the request goes out without a picture part.
     */
    File file = null;
    /**
     * If checked at send time, GPS coordinates are attached when the tracker can read a location.
     */
    CheckBox coordinates;
    /**
     * SMS code typed in the verification dialog and sent as its own part.
     */
    String code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_add);
        setColors();
        setLoading();

        data = gson.fromJson(getIntent().getStringExtra("data"), Item.class);

        motionLoading = new ProgressDialog(MotionAddActivity.this);
        motionLoading.setIndeterminate(true);
        motionLoading.setCancelable(false);
        motionLoading.setMessage(getString(R.string.loading_data_text));
        // The send button starts validation and the SMS step, not the upload itself.
        findViewById(R.id.send).setOnClickListener(v -> sendSms());
        // Each partner text is shown as HTML when present and hidden when empty; the two
        // description blocks below follow the same rule.
        if (Helper.isStringEmpty(partner.texts.prefix_motion_gdpr_text)) {
            findViewById(R.id.motion_gdpr).setVisibility(View.GONE);
        } else {
            findViewById(R.id.motion_gdpr).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.motion_gdpr)).setText(Helper.fromHtml(partner.texts.prefix_motion_gdpr_text));
        }

        if (Helper.isStringEmpty(partner.texts.prefix_motion_t_add_desc_1_html)) {
            findViewById(R.id.motion_description).setVisibility(View.GONE);
        } else {
            findViewById(R.id.motion_description).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.motion_description)).setText(Helper.fromHtml(partner.texts.prefix_motion_t_add_desc_1_html));
        }


        if (Helper.isStringEmpty(partner.texts.prefix_motion_t_add_desc_2_html)) {
            findViewById(R.id.motion_description_2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.motion_description_2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.motion_description_2)).setText(Helper.fromHtml(partner.texts.prefix_motion_t_add_desc_2_html));
        }

        setTouchListener(findViewById(R.id.add_photo_from_camera));

        // The picker offers the camera or the gallery, takes one auto-rotated image and uses the
        // "<package>.provider" authority for files; its result arrives in onImagePickerResult.
        findViewById(R.id.add_photo_from_camera).setOnClickListener(v -> {
            ImagePicker picker = new ImagePicker.Builder(getPackageName() + ".provider", this)
                    .useGallery(true)
                    .useCamera(true)
                    .autoRotate(true)
                    .multipleSelection(false)
                    .galleryPicker(GalleryPicker.NATIVE)
                    .build();
            picker.launch(this);
        });

        coordinates = (CheckBox) findViewById(R.id.coordinates);
        // A click requests fine-location permission with request code 10 when it is not yet
        // granted; the result is only forwarded to super below.
        coordinates.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onImagePickerResult(PickedResult pickedResult) {
        // Only a single pick changes file: empty or failed picks keep any earlier photo, and a
        // multiple result is collected into a local list without touching file.
        if (pickedResult instanceof PickedResult.Empty) {
        } else if (pickedResult instanceof PickedResult.Error) {
        } else if (pickedResult instanceof PickedResult.Multiple) {
            List<PickedImage> images = ((PickedResult.Multiple) pickedResult).getImages();
            List<File> inputs = new ArrayList<File>();
            for (PickedImage image : images) {
                inputs.add(image.getFile());
            }
        } else if (pickedResult instanceof PickedResult.Single) {
            PickedImage image = ((PickedResult.Single) pickedResult).getImage();
            // The picked file is kept for upload, and its bitmap is shown as a preview.
            file = image.getFile();
            ((ImageView) findViewById(R.id.image)).setImageBitmap(image.getBitmap());
            findViewById(R.id.image).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in this order: connectivity, phone, title, content; the first failure shows its
     * message and stops, so no SMS is requested for an incomplete form.
     */
    public void sendSms() {
        motionLoading.show();

        String title = ((EditText) findViewById(R.id.motion_title)).getText().toString();
        String phone = ((EditText) findViewById(R.id.motion_phone)).getText().toString();
        String content = ((EditText) findViewById(R.id.content)).getText().toString();

        if (!AppStatus.getInstance(getApplication()).isOnline()) {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
            motionLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(phone)) {
            alert(getString(R.string.motion_phone_error), getString(R.string.error));
            motionLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(title)) {
            alert(getString(R.string.custom_content_title_label_error), getString(R.string.error));
            motionLoading.hide();
            return;
        }

        if (Helper.isStringEmpty(content)) {
            alert(getString(R.string.custom_content_content_error), getString(R.string.error));
            motionLoading.hide();
            return;
        }

        // Requests the verification SMS for the typed phone; on success a dialog collects the code
        // and calls send().
        methods.sendSmsCode(phone).enqueue(new CustomCallback<TextResponse>() {
            @Override
            public void onSuccess(TextResponse result) {
                motionLoading.hide();
                final Dialog sms_dialog = new Dialog(MotionAddActivity.this);
                sms_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sms_dialog.setContentView(R.layout.dialog_set_sms_code);
                sms_dialog.findViewById(R.id.add).setOnClickListener(v -> {
                    EditText input = (EditText) sms_dialog.findViewById(R.id.sms_code);
                    code = input.getText().toString();
                    sms_dialog.cancel();
                    MotionAddActivity.this.send();
                });
                sms_dialog.findViewById(R.id.cancel).setOnClickListener(v -> sms_dialog.cancel());
                sms_dialog.setCancelable(true);
                sms_dialog.show();
            }

            @Override
            public void onFailure(int code, String msg) {
                motionLoading.hide();
                alert("", getString(R.string.error));
            }
        });
    }

    /**
     * Reads the form again at submit time and builds one multipart part per field.
     */
    public void send() {
        motionLoading.show();

        String motion_title = ((EditText) findViewById(R.id.motion_title)).getText().toString();
        String name = ((EditText) findViewById(R.id.motion_name)).getText().toString();
        String email = ((EditText) findViewById(R.id.motion_email)).getText().toString();
        String content = ((EditText) findViewById(R.id.content)).getText().toString();
        String phone = ((EditText) findViewById(R.id.motion_phone)).getText().toString();

        RequestBody requestFile = null;
        MultipartBody.Part body = null;
        // Coordinates default to empty parts, so latitude and longitude are always sent, filled
        // only when the box is checked and the tracker reports a location.
        RequestBody latitude = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody longitude = RequestBody.create(MediaType.parse("multipart/form-data"), "");

        if (coordinates.isChecked()) {
            GPSTracker gps = new GPSTracker(this);

            if (gps.canGetLocation()) {
                // Double.toString gives the decimal text of each coordinate, read from the tracker
                // created just above.
                latitude = RequestBody.create(MediaType.parse("multipart/form-data"), Double.toString(gps.getLatitude()));
                longitude = RequestBody.create(MediaType.parse("multipart/form-data"), Double.toString(gps.getLongitude()));
            }
        }

        RequestBody _title = RequestBody.create(MediaType.parse("multipart/form-data"), motion_title);
        RequestBody _content = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        RequestBody _phone = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        RequestBody _name = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody _email = RequestBody.create(MediaType.parse("multipart/form-data"), email);
        // Every text part uses the multipart/form-data media type; name and email go out even when
        // empty, since sendSms does not check them.
        RequestBody _code = RequestBody.create(MediaType.parse("multipart/form-data"), code);

        Call<ResponseObject> createMotionServiceCall;

        // The photo is sent as the "picture" form part under the file's own name; without a photo
        // null is passed in that argument.
        if (file != null) {
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

            createMotionServiceCall = methods.sendMotions(_title, _name, _email, _content, _phone, latitude, longitude, _code, body);
        } else {
            createMotionServiceCall = methods.sendMotions(_title, _name, _email, _content, _phone, latitude, longitude, _code, null);
        }

        createMotionServiceCall.enqueue(new CustomCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject result) {
                motionLoading.hide();
                final Dialog successDialog = new Dialog(MotionAddActivity.this);
                successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                successDialog.setContentView(R.layout.dialog_alert);
                ((TextView) successDialog.findViewById(R.id.dialog_alert_title)).setText("Hotovo");
                ((TextView) successDialog.findViewById(R.id.dialog_alert_text)).setText(Helper.fromHtml(getString(R.string.report_send_success)));
                successDialog.findViewById(R.id.dialog_alert_button).setOnClickListener(v -> {
                    successDialog.dismiss();
                    finish();
                });
                successDialog.setCancelable(false);
                successDialog.show();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the server's message is shown and the form and code stay as they are.
                motionLoading.hide();
                alert(msg, getString(R.string.error));
            }
        });
    }
}
