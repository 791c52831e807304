/*
 * Keeps the user's selected event categories and persists them as JSON in shared preferences under
 * a per-instance key. setFromSharedPref is the entry point: it loads the stored list or, on first
 * use, seeds it with every given category, saves it and reloads. The other methods then read or
 * edit selectedCategories, and save writes it back.
 */
package appfor.city.classes.objects;

import android.content.Context;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Category filter, stored as JSON under its preference key ("filter_event_category" for events).
 */
public class FilterEventCategory {
	public List<Item> selectedCategories = new ArrayList<>();
	/**
	 * Marked transient so the key stays out of the saved JSON; a loaded object carries only
	 * selectedCategories.
	 */
	private transient String key = "filter_event_category";

	public FilterEventCategory() {
	}

	public FilterEventCategory(String key) {
		this.key = key;
	}

	public void setFromSharedPref(Context c, List<Item> categories) {
		if (!Helper.isStringEmpty(SharedData.getFromPrefString(c, key, ""))) {
			selectedCategories = (new Gson()).fromJson(SharedData.getFromPrefString(c, key, ""), FilterEventCategory.class).selectedCategories;
		} else {
			selectedCategories.addAll(categories);
			save(c);
			// The reload replaces the passed Item objects with deserialized copies, so later edits
			// never touch the caller's list.
			this.setFromSharedPref(c, categories);
		}
	}

	public void save(Context c) {
		FilterEventCategory filterEventCategory = new FilterEventCategory();
		filterEventCategory.selectedCategories = selectedCategories;
		new SharedData().setPrefString(c, key, (new Gson()).toJson(filterEventCategory));
	}

	/**
	 * Joins ids with dashes and trims the trailing one, e.g. ids 3 and 7 give "3-7"; an empty
	 * selection gives "0".
	 */
	public String getCategoriesId() {
		if (selectedCategories.size() > 0) {
			StringBuilder ids = new StringBuilder();
			for (Item category : selectedCategories) {
				ids.append(category.id).append("-");
			}
			return ids.substring(0, ids.length() - 1);
		} else {
			return "0";
		}
	}

	public boolean isItemCategorySelected(Item category) {
		for (Item filterCategory : selectedCategories) {
			if (filterCategory.id == category.id) {
				return true;
			}
		}
		return false;
	}

	public void removeCategory(Item category) {
		int pos = 0;
		for (Item filterCategory : selectedCategories) {
			if (filterCategory.id == category.id) {
				// Only the first entry with that id is removed; returning right after the removal
				// keeps the for-each iterator from running on the modified list.
				selectedCategories.remove(pos);
				return;
			}
			pos += 1;
		}
	}
}
