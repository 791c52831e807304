/*
 * Runs a form for sending user-made content of type event or news, optionally with one picture, as
 * a multipart request. onCreateView fills the type spinner with two fixed items and wires the
 * image button, which checks read and then write storage permission before opening an image
 * chooser under request code 221; onRequestPermissionsResult opens the same chooser once a grant
 * arrives. onActivityResult resizes the picked image, writes it to a JPEG in the cache and keeps
 * it in the file field, which send attaches later. send checks the fields in a fixed order and, on
 * success, clears the form and drops the picture so it is not sent again.
 */
package appfor.city.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.demo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import static android.app.Activity.RESULT_OK;

public class CustomContentFragment extends Fragment {

    private BaseActivity activity;
    private View v;
    /**
     * Replaced by the spinner listener whenever a type is picked; send reads its link both as the
     * type part of the request and to decide whether a start date is required.
     */
    Item selectedType = new Item();
    /**
     * JPEG made from the last picked image, or null when there is none; send attaches it only when
     * non-null, and a successful send sets it back to null.
     */
    File file=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_custom_content, container, false);
        activity = (BaseActivity) getActivity();

        // ini spinner
        List<Item> list = new ArrayList<>();

        // link is the type code sent to the server, title is what the spinner shows, and
        // description is shown under the spinner when it is not empty.
        Item event = new Item();
        event.link = "event";
        event.title = getString(R.string.custom_content_type_event);
        event.description = getString(R.string.custom_content_type_event_description);
        list.add(event);

        Item news = new Item();
        news.link = "news";
        news.title = getString(R.string.custom_content_type_news);
        news.description = getString(R.string.custom_content_type_news_description);
        list.add(news);

        SpinAdapter adapter = new SpinAdapter(activity, list);
        Spinner spinner = v.findViewById(R.id.type);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // SpinAdapter.getItem reads straight from the list built above, so pos 0 is event
                // and pos 1 is news.
                selectedType = adapter.getItem(pos);
            
                TextView description = v.findViewById(R.id.rcustom_content_group_description);
                // hide description if empty
                if(Helper.isStringEmpty(selectedType.description)){
                    description.setVisibility(View.GONE);
                }
                else{
                    description.setVisibility(View.VISIBLE);
                    description.setText(selectedType.description);
                }
                // The date fields are shown only for events, matching send, which requires a start
                // date only when link is event.
                v.findViewById(R.id.dates).setVisibility(selectedType.link.equals("event") ? View.VISIBLE : View.GONE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts on the first entry, event, so the event date fields and description are what the
        // form opens with.
        spinner.setSelection(0);

        v.findViewById(R.id.send).setOnClickListener(v -> {
            send();
        });

        activity.setTouchListener(v.findViewById(R.id.add_image));
        v.findViewById(R.id.add_image).setOnClickListener(c -> {
            Log.i("APC","Click to gallery");
            // Read permission is asked for first; the chooser opens from this click only once
            // write permission is also held. Both requests use code 1, so
            // onRequestPermissionsResult cannot tell which of the two was granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.i("APC","No Permissions");
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                Log.i("APC","Perm Read OK");
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Log.i("APC","Perm Write OK");
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // 221 is the code onActivityResult matches; the chooser lets the user pick any
                    // app that returns image content.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.custom_content_choose_photo)), 221);
                }
            }
        });

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first entry of the result is checked; a grant of either permission
                // opens the chooser straight away, while a denial or an empty result does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,getString(R.string.custom_content_choose_photo)), 221);
                }
                break;
        }
    }

    // LOAD IMAGES
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Other request codes and cancelled picks are ignored, so the loading indicator is shown
        // only for a returned pick and is hidden again on every path below.
        if(requestCode == 221 && resultCode == RESULT_OK){
            activity.loading.show();

            String path = null;
            // If the intent has no data or Helper.getPath throws, the exception is caught, a toast
            // shows, and path stays null, so the image view and file are left as they were.
            try {
                Uri uri = imageReturnedIntent.getData();
                path = Helper.getPath(activity, uri);
            } catch (Exception e) {
                Toast.makeText(activity, getString(R.string.general_api_error), Toast.LENGTH_SHORT).show();
            }

            if(!Helper.isStringEmpty(path)) {
                // The picked image goes through Helper.getResizedBitmap with 1000 by 1000 before
                // it is written, so the upload is built from that bitmap, not from the source
                // file.
                Bitmap bm = Helper.getResizedBitmap(path, 1000, 1000, false);
                // file is overwritten here; if createFile returns null, any earlier picture is
                // dropped and send will post without one.
                file = createFile(bm);

                if (file != null && file.exists()) {
                    // The preview is decoded from the saved file, so it shows exactly the bytes
                    // that send will upload.
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ImageView imageView = v.findViewById(R.id.image);
                    imageView.setImageBitmap(myBitmap);
                    v.findViewById(R.id.image).setVisibility(View.VISIBLE);
                }
            }
            activity.hideLoading();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed name, csImage.jpg, under a
     * CustomContent folder in the app cache, so each new pick overwrites the last. It returns null
     * when external storage is not reported as mounted, when the bitmap is null, or when writing
     * fails.
     */
    private File createFile(Bitmap bitmap){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directory = new File(activity.getCacheDir(), "CustomContent");
            if (!directory.exists())
                directory.mkdir();
            File file = new File(directory, "csImage" + ".jpg");

            if(bitmap!=null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is compressed into memory first and then written in one call, so the
                // file is only touched once there are bytes to write.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                // try-with-resources closes the stream on every path; the file is returned only
                // after write and flush succeed, and an IOException falls through to the null
                // return.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(byteArray);
                    fos.flush();
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the five text fields, then checks in this order: connection, author, title, content,
     * and for events only a start date. The first failing check shows its own alert and hides the
     * loading indicator shown above, so only one error appears at a time. For example, news with
     * both dates empty passes, while an event with an empty start date stops at the last check;
     * the end date is never required.
     */
    public void send(){
            activity.loading.show();

            EditText etAuthor = v.findViewById(R.id.author);
            EditText etTitle = v.findViewById(R.id.title);
            EditText etDateFrom = v.findViewById(R.id.date_from);
            EditText etDateTo = v.findViewById(R.id.date_to);
            EditText etContent = v.findViewById(R.id.content);

            String author = etAuthor.getText().toString();
            String title = etTitle.getText().toString();
            String dateFrom = etDateFrom.getText().toString();
            String dateTo = etDateTo.getText().toString();
            String content = etContent.getText().toString();

            if(!AppStatus.getInstance(activity).isOnline()){
                activity.alert(getString(R.string.report_error_connect),getString(R.string.error));
                activity.hideLoading();
            }
            else if(Helper.isStringEmpty(author)){
                activity.alert(getString(R.string.custom_content_autor_error),getString(R.string.error));
                activity.hideLoading();
            }
            else if(Helper.isStringEmpty(title)){
                activity.alert(getString(R.string.custom_content_title_label_error),getString(R.string.error));
                activity.hideLoading();
            }
            else if(Helper.isStringEmpty(content)){
                activity.alert(getString(R.string.custom_content_content_error),getString(R.string.error));
                activity.hideLoading();
            }
            else if(selectedType.link.equals("event") && Helper.isStringEmpty(dateFrom)){
                activity.alert(getString(R.string.custom_content_date_from_error),getString(R.string.error));
                activity.hideLoading();
            }
            else {
                // Each text field goes as its own part with the multipart/form-data type; empty
                // date strings are still sent for news.
                RequestBody stitle = RequestBody.create(MediaType.parse("multipart/form-data"), title);
                RequestBody scontent = RequestBody.create(MediaType.parse("multipart/form-data"), content);
                RequestBody stype = RequestBody.create(MediaType.parse("multipart/form-data"), selectedType.link);
                RequestBody sdateFrom = RequestBody.create(MediaType.parse("multipart/form-data"), dateFrom);
                RequestBody sdateTo = RequestBody.create(MediaType.parse("multipart/form-data"), dateTo);
                RequestBody sauthor = RequestBody.create(MediaType.parse("multipart/form-data"), author);

                MultipartBody.Part spicture = null;
                Call<ResponseObject> res = null;
                // Both branches make the same call; without a picture spicture stays null and is
                // passed as the picture argument.
                if(file!=null) {
                    RequestBody requestFile =
                            RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The part is named picture and carries the file name csImage.jpg from
                    // createFile.
                    spicture = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
                    res = activity.methods.sendCustomContent(stitle, scontent, stype, sdateFrom, sdateTo, sauthor, spicture);
                }
                else{
                    res = activity.methods.sendCustomContent(stitle, scontent, stype, sdateFrom, sdateTo, sauthor, spicture);
                }

                // CustomCallback reports the outcome through onSuccess or onFailure; each of them
                // hides the loading indicator shown at the start of send.
                res.enqueue(new CustomCallback<ResponseObject>() {
                    @Override
                    public void onSuccess(ResponseObject resp) {
                        ((EditText) v.findViewById(R.id.author)).setText("");
                        ((EditText) v.findViewById(R.id.title)).setText("");
                        ((EditText) v.findViewById(R.id.content)).setText("");
                        ((EditText) v.findViewById(R.id.date_to)).setText("");
                        ((EditText) v.findViewById(R.id.date_from)).setText("");
                        v.findViewById(R.id.image).setVisibility(View.GONE);
                        // the sent picture must not be attached to the next post
                        file = null;
                        // The loading indicator is hidden before the isAdded check, but the alert
                        // needs getString, which only works while the fragment is attached, since
                        // the reply can arrive after the user has left.
                        activity.hideLoading();
                        if (isAdded()) activity.alert(getString(R.string.report_send_success),getString(R.string.report_send_success_title));
                    }
                    @Override
                    public void onFailure(int idError, String error) {
                        activity.hideLoading();
                        // The error text from the callback is shown as it is, under the generic
                        // error title.
                        if (isAdded()) activity.alert(error, getString(R.string.error));
                    }
                });
            }
    }

    /**
     * Serves getCount and getItem from its own reference to the list, and uses the position as the
     * item id. getView and getDropDownView reuse the framework's TextView row but set the text to
     * the Item's title instead of ArrayAdapter's default toString, in black, and give dropdown
     * rows 20 px padding on each side.
     */
    public static class SpinAdapter extends ArrayAdapter<Item> {

        private final List<Item> values;

        SpinAdapter(Context context, List<Item> values) {
            // simple_spinner_item is a single TextView, which is what lets getView and
            // getDropDownView cast the row to TextView.
            super(context, android.R.layout.simple_spinner_item, values);
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Item getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setTextColor(Color.BLACK);
            tv.setText(values.get(position).title);
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
            tv.setPadding(20,20,20,20);
            tv.setTextColor(Color.BLACK);
            tv.setText(values.get(position).title);
            return tv;
        }
    }
}
