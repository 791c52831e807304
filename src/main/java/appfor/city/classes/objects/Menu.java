/*
 * Represents one menu entry for a module with its display name, and turns it into a navigation
 * drawer row that switches to the matching tab.
 */
package appfor.city.classes.objects;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.classes.Helper;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Menu {
	public String menu_name;
	public String menu_id_module;
	public String method = "";
	public int menu_id_default_category = 0; // id category predefinovanej

	public int cms_id = 0;
	public List<Item> categories = new ArrayList<>();

	public Menu(String menu_id_module, String menu_name) {
		this.menu_id_module = menu_id_module;
		this.menu_name = menu_name;
	}

	public String getName() {
		// HTML is rendered to plain text and line breaks become spaces, e.g. "Town<br>hall" gives
		// "Town hall"; a null name shows "-".
		return this.menu_name != null ? Html.fromHtml(this.menu_name).toString().replaceAll("\n", " ").trim() : "-";
	}

	/**
	 * i is the tab index selected on click and must exist in tabLayout, since getTabAt returns
	 * null for a missing index; an entry with an empty name adds no row at all.
	 */
	public void createMenuItem(MainActivity mainActivity, LinearLayout navigationMenuItems, int i, TabLayout tabLayout) {
		if (Helper.isStringEmpty(this.menu_name)) {
			return;
		}
		LayoutInflater li = (LayoutInflater) Objects.requireNonNull(mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View row = li.inflate(R.layout.item_menu, null);
		((TextView) row.findViewById(R.id.title)).setText(this.getName());
		mainActivity.setTouchListener(row);
		row.setOnClickListener(v -> {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.select();
			mainActivity.drawerLayout.closeDrawer(mainActivity.findViewById(R.id.nav_view_left));
		});
		navigationMenuItems.addView(row);
	}
}
