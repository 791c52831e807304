/*
 * Shows the splash screen with the current year and app version, then decides where to go. When
 * online, startApp() fetches the partner configuration for this package after a one-second delay.
 * It then caches the configuration as JSON under "partner" and opens MainActivity, or shows a
 * dialog if the partner's prefix is inactive or the request fails. When offline, a cached partner
 * lets MainActivity open at once; with no cache, a first-start message appears and the app stays
 * on the splash.
 */
package appfor.city.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.Calendar;

/**
 * Uvodná aktivita aplikácie
 */
public class SplashScreenActivity extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView versionView = findViewById(R.id.versionView);
        // Fallback text shown when the package info lookup fails.
        String versionName = " - ";
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        versionView.setText("© "+Integer.toString(Calendar.getInstance().get(Calendar.YEAR))+" CityWorks | v."+versionName);

        if (AppStatus.getInstance(getApplicationContext()).isOnline()){
            startApp();
        } else if(!Helper.isStringEmpty(SharedData.getFromPrefString(this,"partner",""))){
            this.startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            alert(getString(R.string.first_start),getString(R.string.app_name));
        }
    }

    /**
     * Back and outside touches do not close the dialog; only its button dismisses it.
     */
    public void alert(String message, String title){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        ((android.widget.TextView)dialog.findViewById(R.id.dialog_alert_title)).setText(title);
        ((android.widget.TextView)dialog.findViewById(R.id.dialog_alert_text)).setText(Helper.fromHtml(message));
        dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(false);
        dialog.show();
    }

    public void startApp(){
        // The partner request starts after 1000 ms, so the splash shows at least one second. The
        // Handler posts to the creating thread's looper; leaving the splash cancels it (onDestroy),
        // and a reply that arrives after that is dropped.
        handler.postDelayed(() -> {
            IApiMethods methods = ServiceGenerator.generate("https://app.cityworks.example/api/",this,false,false).create(IApiMethods.class);
            methods.partner(getPackageName()).enqueue(new CustomCallback<PartnerResponse>() {
                @Override
                public void onSuccess(PartnerResponse response) {
                    if (isDestroyed()) return;
                    Partner par = response.data;
                    // A prefix_active of 0 blocks the app: nothing is cached, and the splash stays
                    // up with a notice.
                    if(par.mo_prefix.prefix_active == 0){
                        alert(getString(R.string.app_not_active),getString(R.string.app_name));
                    }else {
                        SharedData sharedData = new SharedData();
                        // The offline branch above and PointDetailActivity read this JSON back
                        // under the same key.
                        sharedData.setPrefString(getApplicationContext(),"partner",new Gson().toJson(par));
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        finish();
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (!isDestroyed()) alert(message,getString(R.string.error));
                }
            });
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, which cancels the delayed
        // partner request if it has not yet started.
        handler.removeCallbacksAndMessages(null);
    }
}
