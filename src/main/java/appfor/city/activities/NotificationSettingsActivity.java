/*
 * Builds the notification preferences screen. It loads saved flags into one shared Notification
 * object, adds one switch row per general topic, and fetches event categories from the server to
 * add one smaller row for each. Every switch listener writes 1 or 0 to a flag, or adds or removes
 * a category, on that shared object and then calls save(). save() hands the object and the last
 * fetched category list to setFirebaseTopic. The all-events calendar switch hides and clears the
 * category rows while it is on, and refetches them.
 */
package appfor.city.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Notification;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationSettingsActivity extends BaseActivity {
    /**
     * Single settings object that every switch listener changes and save() publishes; its int
     * flags use 1 for on and 0 for off.
     */
    public final Notification notification = new Notification();
    /**
     * Last non-empty category list from the server; it stays empty until the first response
     * arrives, so a save() before that passes an empty list.
     */
    private List<Item> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setColors();
        setLoading();
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on lower
        // versions the check is skipped and no warning appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                alert("Notifikácie nie sú povolené pre aplikáciu. Upravte práva v nastevení aplikácií", "Pozor");
            }
        }
        Helper.setNotificationBanner(this, null);
        ((TextView)findViewById(R.id.back_title)).setText(getString(R.string.notification_settings_title));
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
        // Default notifications
        notification.setFromSharedPref(getApplicationContext());
        // These rows depend on setFromSharedPref having run just above, because each initial state
        // is read from the flags it loads; a flag value of 1 means checked.
        addSwitch(getString(R.string.notification_settings_news),getString(R.string.notification_settings_news_desc),(button, checked)->{
            notification.notification_device_news= checked ? 1: 0 ;
            save();
        },notification.notification_device_news == 1);
        addSwitch(getString(R.string.notification_settings_news_daily),getString(R.string.notification_settings_news_daily_desc),(button, checked)->{
            notification.notification_device_news_daily= checked ? 1: 0 ;
            save();
        },notification.notification_device_news_daily == 1);
        addSwitch(getString(R.string.notification_settings_general),getString(R.string.notification_settings_general_desc),(button, checked)->{
            notification.notification_device_general= checked ? 1: 0 ;
            save();
        },notification.notification_device_general == 1);
        // The test topic switch is added only when isDeveloper is true, so other users cannot
        // change that flag from this screen.
        if (isDeveloper){
            addSwitch(getString(R.string.notification_settings_test),getString(R.string.notification_settings_test_desc),(button, checked)->{
                notification.notification_device_test= checked ? 1: 0 ;
                save();
            },notification.notification_device_test == 1);
        }

        // Event notifications
        ((Switch)findViewById(R.id.button_calendar_all)).setChecked(notification.notification_device_calendar_daily == 1);
        ((Switch)findViewById(R.id.button_calendar_all)).setOnCheckedChangeListener((button, checked)->{
            notification.notification_device_calendar_daily = checked ? 1: 0 ;
            // Turning all-events on removes every previously fetched category from the selection,
            // clears the rows and refetches them, so the rebuilt hidden rows start unchecked;
            // turning it off only reveals the rows as they are.
            if(checked){
                findViewById(R.id.switchesCategory).setVisibility(View.GONE);
                for (Item category: categories){
                    notification.removeCategory(category);
                }
                ((LinearLayout)findViewById(R.id.switchesCategory)).removeAllViews();
                getCategories();
            } else {
                findViewById(R.id.switchesCategory).setVisibility(View.VISIBLE);
            }
            save();
        });

        // Sets the list's visibility from the loaded flag at start, because the listener above
        // fires only on later changes.
        if(notification.notification_device_calendar_daily == 1){
            findViewById(R.id.switchesCategory).setVisibility(View.GONE);
        }
        getCategories();
    }

    /**
     * Does nothing when offline. On success with a non-empty list it replaces categories and
     * appends one row per category; an empty list or a failure leaves both the list and the
     * existing rows untouched. Rows are appended rather than replaced, so a caller that rebuilds
     * must clear the container first.
     */
    public void getCategories(){
        if (AppStatus.getInstance(this).isOnline()) {
            methods.eventCategories().enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    if (response.data.size() > 0){
                        categories = response.data;
                        for (Item category:categories) {
                            addSwitchCategory(category.title,(button,checked)->{
                                if(checked){
                                    // Checking a row adds the category to the selection and
                                    // unchecking removes it via removeCategory; either change is
                                    // then saved.
                                    notification.notification_device_calendar_categories.add(category);
                                }else{
                                    notification.removeCategory(category);
                                }
                                save();
                            },notification.isItemCategorySelected(category));
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });
        }
    }
    public void save(){
        notification.setFirebaseTopic(getApplicationContext(),categories);
    }

    /**
     * Inflates one switch row into the switches container. The initial state is set before the
     * listener is attached, so restoring a saved value does not trigger save().
     */
    public void addSwitch(String title, String description, CompoundButton.OnCheckedChangeListener listener, Boolean initialState){
        LinearLayout switches = (LinearLayout) findViewById(R.id.switches);
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.item_notification_switch, null);
        ((TextView)v.findViewById(R.id.title)).setText(title);
        ((TextView)v.findViewById(R.id.description)).setText(description);
        ((Switch)v.findViewById(R.id.button)).setChecked(initialState);
        ((Switch)v.findViewById(R.id.button)).setOnCheckedChangeListener(listener);
        switches.addView(v);
    }

    public void addSwitchCategory(String title, CompoundButton.OnCheckedChangeListener listener, Boolean initialState){
        LinearLayout switches = (LinearLayout) findViewById(R.id.switchesCategory);
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.item_notification_switch, null);
        ((TextView)v.findViewById(R.id.title)).setText(title);
        ((TextView)v.findViewById(R.id.title)).setTextSize(12);
        // Category rows reuse the general row layout but hide the description and shrink the title
        // to 12.
        v.findViewById(R.id.description).setVisibility(View.GONE);
        ((Switch)v.findViewById(R.id.button)).setChecked(initialState);
        ((Switch)v.findViewById(R.id.button)).setOnCheckedChangeListener(listener);
        switches.addView(v);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is refreshed on every resume, so it reflects the current state each time the
        // screen comes back.
        Helper.setNotificationBanner(this,null);
    }
}
