/*
 * Loads one poll by the "id" extra, shows its title, description, image and numbered answer rows,
 * and submits a vote when a row is tapped. The data field holds the latest server copy. setData()
 * refetches and redraws it, and it also runs after a successful vote, so counts and the voted
 * state come from the server. For polls whose pool_type is "sms", the phone number goes into
 * phone, sendSms() requests a code, the code goes into code, and send() then votes with both.
 * Other polls vote directly with just the answer id.
 */
package appfor.city.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.demo.R;

import java.util.Objects;

import retrofit2.Call;

public class PollDetailActivity extends BaseActivity {
    Item data = new Item();
    private int id = 0;
    /**
     * Blocking, non-cancelable spinner shown while a vote or SMS code request is in flight; it is
     * separate from the page loading indicator.
     */
    public ProgressDialog voteLoading;
    /**
     * These values persist across calls, and send() picks the phone-and-code vote whenever code is
     * non-empty.
     */
    String code = "",phone = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        setColors();
        setLoading();
        voteLoading = new ProgressDialog(this);
        voteLoading.setIndeterminate(true);
        voteLoading.setCancelable(false);
        voteLoading.setMessage(getString(R.string.loading_data_text));
        ((TextView)findViewById(R.id.back_title)).setText(getString(R.string.poll_title));
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
        Intent intent = getIntent();
        id = intent.getIntExtra("id",0);
        setData();
    }
    public void setData(){
        // When offline, nothing is fetched and an error dialog appears instead; the spinner is
        // shown only on the online path, and both callbacks hide it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            loading.show();
            methods.pollDetail(id).enqueue(new CustomCallback<ItemResponse>() {
                @Override
                public void onSuccess(ItemResponse response) {
                    data = response.data;
                    generatePoll();
                    hideLoading();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    alert(message,getString(R.string.error));
                    hideLoading();
                }
            });
        }  else {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
        }
    }
    public void generatePoll(){
        ((TextView)findViewById(R.id.title)).setText(data.title);
        ((TextView)findViewById(R.id.description)).setText(data.short_description);
        findViewById(R.id.news_content).setVisibility(View.VISIBLE);
        // A positive voted value means a vote has already been cast; the banner then takes the
        // partner's subalternative color.
        if (data.voted > 0) {
            findViewById(R.id.voted).setVisibility(View.VISIBLE);
            findViewById(R.id.voted).setBackgroundColor(Color.parseColor(partner.partner_subalternative_color));
        }
        ImageView featured_image = (ImageView)findViewById(R.id.title_image);
        // title_image is a flag; when it is false, the bundled default image is used instead of
        // portal_image.
        if (data.title_image){
            Helper.loadImage(getApplicationContext(),featured_image,data.portal_image);
        }else {
            Helper.loadImage(getApplicationContext(),featured_image,R.drawable.default_image);
        }

        // Old rows are cleared only when the new answer list is non-empty. Rows are numbered from
        // 1, so the third answer titled Yes shows as "3) Yes".
        if (data.answers.size() > 0){
            ((LinearLayout)findViewById(R.id.answers)).removeAllViews();
            int ix = 1;
            for (Item ans: data.answers) {
                createAnswerItem(ans,(LinearLayout)findViewById(R.id.answers),ix);
                ix++;
            }
        }
    }
    private void createAnswerItem(Item answer,LinearLayout to,int ix){
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.item_answer, null);
        TextView title = (TextView)v.findViewById(R.id.title);
        TextView info = (TextView)v.findViewById(R.id.info);
        // Answer counts are revealed only once voted is positive.
        if (this.data.voted > 0){
            info.setVisibility(View.VISIBLE);
            info.setText(getString(R.string.poll_answer_info)+" "+answer.count);
        }
        // In forced night mode both texts switch to white; other modes keep the layout's colors.
        if (new ThemeSwitcher(this).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            title.setTextColor(this.getColor(R.color.white));
            info.setTextColor(this.getColor(R.color.white));
        }
        title.setText(ix+") "+answer.title);
        v.setOnClickListener(view->{
            // Rows stop acting on taps once voted is positive.
            if (this.data.voted > 0){
                return;
            }
            if (this.data.pool_type.equals("sms")){
                Dialog dialog = new Dialog(PollDetailActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_set_sms_phone);
                dialog.findViewById(R.id.add).setOnClickListener(button -> {
                    // The phone is read before the dialog closes; sendSms checks it, so an empty
                    // entry stops there with an error.
                    phone = ((EditText)dialog.findViewById(R.id.sms_phone)).getText().toString();
                    dialog.cancel();
                    sendSms(answer.id);
                });
                dialog.findViewById(R.id.cancel).setOnClickListener(button -> {
                    dialog.cancel();
                });
                dialog.setCancelable(true);
                dialog.show();
            }else {
                send(answer.id);
            }
        });
        to.addView(v);
    }



    public void send(int answerId){
        voteLoading.show();
        Call<ResponseObject> request;
        // An empty code selects the plain vote, while a code set by the SMS flow selects the
        // variant that carries both phone and code.
        if (Helper.isStringEmpty(this.code)){
            request =  methods.pollVote(answerId);
        }else {
            request =  methods.pollVote(answerId,phone,code);
        }
        request.enqueue(new CustomCallback<ResponseObject>() {
            @Override
            public void onSuccess(ResponseObject response) {
                Toast.makeText(getApplicationContext(),getString(R.string.poll_thanks),Toast.LENGTH_LONG).show();
                // voted is set locally before setData refetches, so rows already ignore taps
                // during the reload.
                data.voted = 1;
                voteLoading.hide();
                setData();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                alert(message,getString(R.string.error));
                voteLoading.hide();
            }
        });
    }

    public void sendSms(final int idAnswer) {
        voteLoading.show();
        // The online and phone checks run after the spinner appears, so each early return hides it
        // again.
        if (!AppStatus.getInstance(getApplication()).isOnline()) {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
            voteLoading.hide();
            return;
        }
        if(Helper.isStringEmpty(this.phone)){
            alert(getString(R.string.motion_phone_error),getString(R.string.error));
            voteLoading.hide();
            return;
        }
        methods.sendSmsCodePoll(this.phone).enqueue(new CustomCallback<TextResponse>() {
            @Override
            public void onSuccess(TextResponse response) {
                voteLoading.hide();
                Dialog dialog = new Dialog(PollDetailActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_set_sms_code);
                dialog.findViewById(R.id.add).setOnClickListener(view -> {
                    // code must be set before send() runs so that the phone-and-code request is
                    // chosen.
                    code = ((EditText)dialog.findViewById(R.id.sms_code)).getText().toString();
                    dialog.cancel();
                    send(idAnswer);
                });
                dialog.findViewById(R.id.cancel).setOnClickListener(view -> {
                    dialog.cancel();
                });
                dialog.setCancelable(true);
                dialog.show();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                voteLoading.hide();
                alert(message,getString(R.string.error));
            }
        });
    }


}
