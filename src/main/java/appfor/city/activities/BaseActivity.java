/*
 * Shared base for the app's activities. onCreate builds the API client, fixes portrait
 * orientation, applies the locale, loads saved notification settings, registers a connectivity
 * receiver, restores the partner from preferences, creates the image loader, applies the theme and
 * reads the developer flag. Subclasses reuse its helpers for loading-indicator handling, spinner
 * filling, alert dialogs, press feedback and navigation to notification settings. Helpers that
 * look up views work only after the subclass has set its layout. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package appfor.city.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import appfor.city.ConnectivityChangeReceiver;
import appfor.city.classes.Helper;
import appfor.city.classes.ImageLoader;
import appfor.city.classes.LocaleHelper;
import appfor.city.classes.SharedData;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Notification;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.classes.views.MyLoading;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class BaseActivity extends AppCompatActivity {

    public IApiMethods methods;
    public MyLoading loading;
    public final SharedData sharedData = new SharedData();
    public ImageLoader imageLoader;
    public Partner partner;
    public final Notification notification = new Notification();
    public final Gson gson = new Gson();
    public Boolean isDeveloper = false;
    private ConnectivityChangeReceiver connectivityChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This client differs from the one in reloadPartner only in its last argument.
        methods = ServiceGenerator.generate("https://app.townportal.example/api/", this, false, true).create(IApiMethods.class);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setLocale(this);

        // set saved collections from sharedPrefs
        notification.setFromSharedPref(getApplicationContext());


        // internet connectivity listener
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onDestroy, so each activity instance holds exactly
        // one registration.
        this.registerReceiver(connectivityChangeReceiver, intentFilter);

        // load partner from sharedPrefs
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(this, "partner", "")))
            partner = new Gson().fromJson(SharedData.getFromPrefString(this, "partner", ""), Partner.class);
        // Created after the partner is read so the loader gets the restored partner.
        imageLoader = new ImageLoader(partner);

        new ThemeSwitcher(this).setCurrentTheme();

        // Only a stored value of 1 turns developer mode on; the default 0 and any other value
        // leave it off.
        isDeveloper = SharedData.getFromPrefInt(this, "developer", 0) == 1;

    }

    /**
     * Call after setContentView: findViewById returns null before a layout is set or when the
     * layout lacks a view, and such views are skipped. All three views open the notification
     * settings screen.
     */
    public void setNotificationButtons() {
        if (findViewById(R.id.icon_bell) != null)
            findViewById(R.id.icon_bell).setOnClickListener(view -> {
                Intent intent = new Intent(BaseActivity.this, NotificationSettingsActivity.class);
                startActivity(intent);
            });

        if (findViewById(R.id.icon_bell_text) != null)
            findViewById(R.id.icon_bell_text).setOnClickListener(view -> {
                Intent intent = new Intent(BaseActivity.this, NotificationSettingsActivity.class);
                startActivity(intent);
            });

        if (findViewById(R.id.notification_menu_left) != null)
            findViewById(R.id.notification_menu_left).setOnClickListener(view -> {
                Intent intent = new Intent(BaseActivity.this, NotificationSettingsActivity.class);
                startActivity(intent);
            });
    }

    public void setLoading() {
        // Stays null when the layout has no pbProcessing view; hideLoading checks for null.
        loading = findViewById(R.id.pbProcessing);
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    /**
     * Fills the spinner asynchronously once the call completes. It ends up with at least one
     * entry, because an empty result or a failure gives a single placeholder item with id -1.
     */
    public void loadSpinner(Spinner spinner, Call<ItemListResponse> call) {

        call.enqueue(new CustomCallback<ItemListResponse>() {
            @Override
            public void onSuccess(ItemListResponse response) {

                List<Item> response_data = response.data;
                if (response_data.size() == 0) {
                    Item zeroItem = new Item();
                    zeroItem.id = -1;
                    zeroItem.title = "Žiadne";
                    // The placeholder is added to the response's own list, which then backs the
                    // adapter.
                    response_data.add(zeroItem);
                }

                ArrayAdapter<Item> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                        android.R.layout.simple_spinner_item, response_data);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
            }

            @Override
            public void onFailure(int code, String message) {

                List<Item> placeholderData = new ArrayList<>();
                Item zeroItem = new Item();
                zeroItem.id = -1;
                zeroItem.title = "Žiadne";
                placeholderData.add(zeroItem);

                ArrayAdapter<Item> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                        android.R.layout.simple_spinner_item, placeholderData);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
            }
        });
    }

    /**
     * The message is rendered as HTML through Helper.fromHtml. Since the dialog is not cancelable,
     * only its button closes it.
     */
    public void alert(String msg, String title) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        ((TextView) dialog.findViewById(R.id.dialog_alert_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_alert_text)).setText(Helper.fromHtml(msg));
        dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(view -> dialog.dismiss());
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps a loading indicator from staying visible while the activity is in
        // the background.
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        unregisterReceiver(connectivityChangeReceiver);
    }


    public void setTouchListener(final View v) {
        if (v == null) return;
        // Dims the view to half opacity while pressed and restores it on up or cancel. The 5000 ms
        // delayed reset restores it if neither event arrives. Returning false leaves the event
        // unconsumed, so click listeners still fire.
        v.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5F);
                    new Handler().postDelayed(() -> v.setAlpha(1), 5000);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1);
                    break;
            }
            return false;
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before attaching, so this activity's
        // resources resolve under its locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Fetches the partner for this package name and saves it as JSON under the "partner"
     * preference. The in-memory partner field is not updated; the saved value is read in the next
     * onCreate. A failure keeps the previously stored partner.
     */
    protected void reloadPartner() {
        IApiMethods partnerMethods = ServiceGenerator.generate("https://app.townportal.example/api/", this, false, false).create(IApiMethods.class);
        partnerMethods.partner(getPackageName()).enqueue(new CustomCallback<PartnerResponse>() {
            @Override
            public void onSuccess(PartnerResponse response) {
                sharedData.setPrefString(getApplicationContext(), "partner", new Gson().toJson(response.data));
            }

            @Override
            public void onFailure(int errorCode, String errorDescription) {
            }
        });
    }

    public void setColors() {
        // Uses the partner field as loaded in onCreate, which may be null.
        Helper.setColors(partner, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setLocale(Activity activity) {
        // Only the first dot-separated segment is checked: "cs" if it contains "cz", otherwise
        // "sk". For this literal the segment is "appfor", so the locale is "sk".
        String[] parts = "appfor.city.mojakultura".split("\\.");
        String locale = parts[0].contains("cz") ? "cs" : "sk";
        Locale myLocale = Helper.isStringEmpty(locale) ? ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0) : new Locale(locale);
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        // Changes the configuration of the given activity's resources in place, so strings loaded
        // afterwards use the chosen locale.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
