/*
 * Holds the device's notification switches, each 1 for on and 0 for off, plus the calendar
 * categories picked for daily notices. It keeps them in two places: as JSON under the
 * "notification" preference and as Firebase Cloud Messaging topic subscriptions. setFromSharedPref
 * loads the JSON; when none exists it calls setFirebaseTopic, which requests subscriptions
 * matching the current fields, saves them, and the load is repeated. Each switch is mirrored to
 * two topic names.
 */
package appfor.city.classes.objects;

import android.content.Context;
import android.util.Log;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Notification {
	private static final String TAG = "Notification";
	public int notification_device_calendar = 1;
	public int notification_device_calendar_daily = 1;
	public int notification_device_news = 1;
	public int notification_device_news_daily = 1;
	public int notification_device_general = 1;
	public int notification_device_test = 0;
	public List<Item> notification_device_calendar_categories = new ArrayList<>();

	public void setFromSharedPref(Context c) {
		// An empty or missing value counts as no saved settings.
		String stored = SharedData.getFromPrefString(c, "notification", "");
		if (!Helper.isStringEmpty(stored)) {
			// Deserialize to object
			Notification notification = (new Gson()).fromJson(stored, Notification.class);

			// Apply notifications settings to class fields
			if (notification != null) {
				// Gson returns null for a stored "null", in which case current values stay;
				// otherwise the category list becomes the deserialized instance rather than being
				// merged.
				notification_device_calendar = notification.notification_device_calendar;
				notification_device_calendar_daily = notification.notification_device_calendar_daily;
				notification_device_news = notification.notification_device_news;
				notification_device_news_daily = notification.notification_device_news_daily;
				notification_device_general = notification.notification_device_general;
				notification_device_test = notification.notification_device_test;
				notification_device_calendar_categories = notification.notification_device_calendar_categories;
			}
		} else {
			// First run: the defaults, every switch on except test, are subscribed and saved, so
			// the recursive call finds stored JSON and takes the branch above.
			this.setFirebaseTopic(c, new ArrayList<>());
			this.setFromSharedPref(c);
		}
	}

	/**
	 * categories names the category topics to drop first; the topic calls return before Firebase
	 * finishes them, and the settings are saved right after the requests are issued.
	 */
	public void setFirebaseTopic(Context context, List<Item> categories) {
		FirebaseMessaging messaging = FirebaseMessaging.getInstance();

		// Always subscribe the general topics
		messaging.subscribeToTopic("android_all");
		messaging.subscribeToTopic("all");

		// Unsubscribe the given calendar categories
		for (Item category : categories) {
			messaging.unsubscribeFromTopic("android_calendar_daily_" + category.id);
			messaging.unsubscribeFromTopic("calendar_daily_" + category.id);
		}

		// Per-category topics are used only when the overall daily calendar switch is off; e.g.
		// daily 0 with selected id 5 subscribes android_calendar_daily_5 and calendar_daily_5,
		// while the general calendar_daily topics are unsubscribed below.
		if (notification_device_calendar_categories.size() > 0 && notification_device_calendar_daily == 0) {
			// If there is filter calendar categories, subscribe them
			for (Item selectedCategory : notification_device_calendar_categories) {
				messaging.subscribeToTopic("android_calendar_daily_" + selectedCategory.id);
				messaging.subscribeToTopic("calendar_daily_" + selectedCategory.id);
			}
		}

		// Subscribe or unsubscribe from topics based on user's preferences
		subscribeOrUnsubscribe(messaging, "android_calendar_daily", notification_device_calendar_daily == 1);
		subscribeOrUnsubscribe(messaging, "android_news", notification_device_news == 1);
		subscribeOrUnsubscribe(messaging, "android_news_daily", notification_device_news_daily == 1);
		subscribeOrUnsubscribe(messaging, "android_general", notification_device_general == 1);
		subscribeOrUnsubscribe(messaging, "developer_test_android", notification_device_test  == 1);

		subscribeOrUnsubscribe(messaging, "calendar_daily", notification_device_calendar_daily == 1);
		subscribeOrUnsubscribe(messaging, "news", notification_device_news == 1);
		subscribeOrUnsubscribe(messaging, "news_daily", notification_device_news_daily == 1);
		subscribeOrUnsubscribe(messaging, "general", notification_device_general == 1);
		subscribeOrUnsubscribe(messaging, "test_android", notification_device_test  == 1);

		saveNotificationSettings(context);
	}

	/**
	 * Outcomes are only logged; nothing is retried or reported back to the caller.
	 */
	private void subscribeOrUnsubscribe(FirebaseMessaging messaging, String topic, boolean subscribe) {
		if (subscribe) {
			messaging.subscribeToTopic(topic)
					.addOnCompleteListener(task -> {
						// Subscription successful
						Log.d(TAG, "Subscribed to topic: " + topic);
					})
					.addOnFailureListener(e -> {
						// Subscription failed
						Log.e(TAG, "Failed to subscribe to topic: " + topic, e);
					});
		} else {
			messaging.unsubscribeFromTopic(topic)
					.addOnCompleteListener(task -> {
						// Unsubscription successful
						Log.d(TAG, "Unsubscribed from topic: " + topic);
					})
					.addOnFailureListener(e -> {
						// Unsubscription failed
						Log.e(TAG, "Failed to unsubscribe from topic: " + topic, e);
					});
		}
	}

	/**
	 * Writes only the seven setting fields through a fresh object; the category list written is
	 * the same instance this object holds.
	 */
	private void saveNotificationSettings(Context context) {
		// Create a new Notification object with updated settings
		Notification notification = new Notification();
		notification.notification_device_calendar = notification_device_calendar;
		notification.notification_device_calendar_daily = notification_device_calendar_daily;
		notification.notification_device_news = notification_device_news;
		notification.notification_device_news_daily = notification_device_news_daily;
		notification.notification_device_general = notification_device_general;
		notification.notification_device_test = notification_device_test;
		notification.notification_device_calendar_categories = notification_device_calendar_categories;
		// Save the updated notification settings to SharedPreferences
		new SharedData().setPrefString(context, "notification", new Gson().toJson(notification));
	}

	/**
	 * Matches by id only, so a different Item object with the same id counts as selected.
	 */
	public boolean isItemCategorySelected(Item category) {
		for (Item filterCategory : notification_device_calendar_categories) {
			if (filterCategory.id == category.id) {
				return true;
			}
		}
		return false;
	}

	public void removeCategory(Item category) {
		// Removes every entry with that id, not just the first.
		notification_device_calendar_categories.removeIf(filterCategory -> filterCategory.id == category.id);
	}
}
