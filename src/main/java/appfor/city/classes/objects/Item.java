/*
 * Holds one backend content record whose fields mostly default to empty strings, zero or empty
 * lists, so absent JSON keys leave usable values. The date helpers combine start_date, end_date,
 * start_time and end_time into text. getFolderPathFromMethod maps a module name to a backend data
 * folder, and migratePublishingFilesToDocuments turns files into documents. setTags and
 * setChildren configure a screen's views, and clicking a child row opens DetailActivity or an
 * ACTION_VIEW intent.
 */
package appfor.city.classes.objects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Item {

	public int id = 0;
	public String title = "";
	/**
	 * Parses the string on every call; a null latitude throws NullPointerException and a
	 * non-numeric one NumberFormatException, so callers need coordinates present.
	 */
	public Double getLatitude() {
		return Double.parseDouble(latitude);
	}

	public Double getLongitude() {
		return Double.parseDouble(longitude);
	}

	public String description = "";
	public String short_description = "";
	/**
	 * Coordinates have no default and stay null when the source omits them.
	 */
	public String latitude;
	public String longitude;
	public String portal_image = "";
	public String portal_image_ratio = "";
	public Boolean title_image = false;
	public String create_date = "";
	public String create_date_formatted = "";
	public String author = "";
	public Boolean author_image = false;
	public int author_hide = 0;
	public String author_image_crop = "";
	public int file_count = 0;
	public int gallery_count = 0;
	public List<Gallery> gallery_portal = new ArrayList<>();
	public List<Item> galleries = new ArrayList<>();
	public List<Document> documents = new ArrayList<>();

	public String market_item_price = "";
	public String market_item_contact_name = "";
	public String market_item_contact_phone = "";
	public String market_item_contact_email = "";
	public int market_item_impressions = 0;
	public String category_title = "";
	public int external = 0;
	public String link = "";

	public String answer_name = "";
	public String answer_date = "";
	public String status = "";
	public String answer = "";
	public String id_action = "";
	public String topic = "";
	public int news_active = 0;

	//event
	public String start_date = "";
	public String end_date = "";
	public String start_time = "";
	public String end_time = "";

	//audio
	public String audio = "";

	/**
	 * Builds display text: start_date, then " o " plus start_time unless it is empty, 00:00 or
	 * 23:59, then " - " plus end_date when set and different, then " do " plus end_time under the
	 * same time rule. E.g. dates A and B with times 10:00 and 12:00 give "A o 10:00 - B do 12:00";
	 * end_date equal to A with start_time 00:00 gives "A do 12:00".
	 */
	public String getDate() {
		String dateRange = start_date;

		// Pridaj začiatok času ak je rôzny od 23:59 alebo 00:00 a nie je prázdny
		if (!Helper.isStringEmpty(start_time) && !start_time.equals("23:59") && !start_time.equals("00:00")) {
			dateRange += " o " + start_time;
		}

		// Pridaj koncový dátum ak nie je prázdny
		if (!Helper.isStringEmpty(end_date)) {
			// Ak je rozsah dátumov iný, pridaj pomlčku a koncový dátum
			if (!start_date.equals(end_date)) {
				dateRange += " - " + end_date;
			}
		}

		// Pridaj koncový čas ak existuje
		if (!Helper.isStringEmpty(end_time) && !end_time.equals("23:59") && !end_time.equals("00:00")) {
			dateRange += " do " + end_time;
		}

		return dateRange;
	}

	/**
	 * Like getDate, a start_time of 00:00 or 23:59 (all day) is not appended.
	 */
	public String getSqlStartDate() {
		// Differs from getDate only in joining start_time with a plain space; the end_date range
		// and the " do " end_time suffix are still appended.
		String dateRange = start_date;

		// Pridaj začiatok času ak nie je prázdny
		if (!Helper.isStringEmpty(start_time) && !start_time.equals("23:59") && !start_time.equals("00:00")) {
			dateRange += " " + start_time;
		}

		// Pridaj koncový dátum ak nie je prázdny
		if (!Helper.isStringEmpty(end_date)) {
			// Ak je rozsah dátumov iný, pridaj pomlčku a koncový dátum
			if (!start_date.equals(end_date)) {
				dateRange += " - " + end_date;
			}
		}

		// Pridaj koncový čas ak existuje
		if (!Helper.isStringEmpty(end_time) && !end_time.equals("23:59") && !end_time.equals("00:00")) {
			dateRange += " do " + end_time;
		}

		return dateRange;
	}

	/**
	 * end_time is appended when it is set and not 00:00 or 23:59.
	 */
	public String getSqlEndDate() {
		// Pridaj koniec času ak je rôzny od 23:59 alebo 00:00
		if (!Helper.isStringEmpty(end_time) && !end_time.equals("23:59") && !end_time.equals("00:00")) {
			return end_date + " " + end_time;
		} else {
			return end_date;
		}
	}

	/**
	 * Appends one Document per entry in files, parsing the string id and size, so a non-numeric
	 * value throws NumberFormatException and a second call adds each file again; the copied url
	 * makes getDocument prefer it.
	 */
	public void migratePublishingFilesToDocuments() {
		for (PublishingFiles file : files) {
			Document document = new Document();
			document.document_id = Integer.parseInt(file.advertisement_file_id);
			document.document_name = file.advertisement_file_name;
			document.document_url = file.url;
			document.document_file_size = Long.parseLong(file.advertisement_file_size);
			documents.add(document);
		}
	}

	public List<Item> points = new ArrayList<>();
	public int count = 0;
	public int voted = 0;
	public String pool_type = "cookie";
	public List<Item> answers = new ArrayList<>();
	public List<Properties> properties = new ArrayList<>();
	public List<PublishingFiles> files = new ArrayList<>();

	public String category_name = "";

	public String advertisement_invoice_total = "";
	public String advertisement_invoice_supplier = "";
	public String advertisement_invoice_supplier_ico = "";
	public int advertisement_files_count = 0;
	public List<Item> children = new ArrayList<>(); // for CMS
	public String children_type = "page"; // for CMS
	public int children_position = 0; // for CMS

	/**
	 * Any module name no case matches gets the news folder; a null mod throws NullPointerException
	 * from the string switch.
	 */
	public String getFolderPathFromMethod(String mod) {
		switch (mod) {
			case "app_menu_module_event": {
				return "https://backend.townhub.example/data/event/";
			}
			case "app_menu_module_point": {
				return "https://backend.townhub.example/data/point/";
			}
			case "app_menu_module_guide": {
				return "https://backend.townhub.example/data/guide/";
			}
			case "app_menu_module_spot": {
				return "https://backend.townhub.example/data/spot/";
			}
			case "app_menu_module_place": {
				return "https://backend.townhub.example/data/place/";
			}
			case "app_menu_module_top_locality": {
				return "https://backend.townhub.example/data/topLocality/";
			}
			case "cms": {
				return "https://backend.townhub.example/data/cms/";
			}
			case "app_menu_module_poll": {
				return "https://backend.townhub.example/data/poll/";
			}
			default:
				return "https://backend.townhub.example/data/news/";
		}
	}

	/**
	 * Shows or hides the gallery and file tag views of one row; the file tag follows only
	 * file_count, the gallery tag follows gallery_count unless a module check below overrides it.
	 */
	public void setTags(
			View gallery,
			TextView galleryText,
			View file,
			String mod,
			BaseActivity ba
	) {
		if (this.gallery_count > 0) {
			gallery.setVisibility(View.VISIBLE);
		} else {
			gallery.setVisibility(View.GONE);
		}
		if (this.file_count > 0) {
			file.setVisibility(View.VISIBLE);
		} else {
			file.setVisibility(View.GONE);
		}
		// Runs after the count checks so it overrides them: a poll shows the gallery view as a
		// voted marker only when voted is above zero, and otherwise hides it even with
		// gallery_count set and restores the gallery label.
		if (mod.equals("app_menu_module_poll")) {
			if (this.voted > 0) {
				gallery.setVisibility(View.VISIBLE);
				galleryText.setText(ba.getString(R.string.poll_voted));
			} else {
				galleryText.setText(ba.getString(R.string.tag_gallery));
				gallery.setVisibility(View.GONE);
			}
		}
		// A guide always shows the gallery view relabelled with the guide info text, whatever
		// gallery_count is.
		if (mod.equals("app_menu_module_guide")) {
			gallery.setVisibility(View.VISIBLE);
			galleryText.setText(ba.getString(R.string.guide_title_info));
		}
	}

	/**
	 * Fills childrenLayout with one clickable row per titled child; children_position 0 returns
	 * before touching any view, leaving all three layouts as they are, while an empty children
	 * list hides labelLayout and parent.
	 */
	public void setChildren(BaseActivity activity, LinearLayout childrenLayout, LinearLayout parent, LinearLayout labelLayout) {
		if (children_position == 0) {
			return;
		}

		Log.i("APC", children.size() + " - Children count");
		if (children.size() > 0) {
			childrenLayout.setVisibility(View.VISIBLE);
			for (Item child : children) {
				// Untitled children get no row, so the layout can stay empty even when children is
				// not.
				if (Helper.isStringEmpty(child.title)) {
					continue;
				}
				LayoutInflater li = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				View row = li.inflate(R.layout.item_children_row, null);
				TextView childrenTitle = row.findViewById(R.id.children_title);

				childrenTitle.setText(child.title);
				ThemeSwitcher themeSwitcher = new ThemeSwitcher(activity);
				// Only when ThemeSwitcher.getPref() equals MODE_NIGHT_YES is the row recoloured
				// white on black; otherwise the layout's own colours stay.
				if (themeSwitcher.getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
					childrenTitle.setTextColor(activity.getColor(R.color.white));
					row.setBackgroundColor(activity.getColor(R.color.black));
				}
				// page and news open DetailActivity with the child's int id and a module method,
				// link opens child.link through ACTION_VIEW, and any other type gets no listener,
				// so its row does nothing when tapped.
				switch (child.children_type) {
					case "page":
						row.setOnClickListener(v -> {
							Intent intent = new Intent(activity, DetailActivity.class);
							intent.putExtra("id", child.id);
							intent.putExtra("method", "app_menu_module_content");
							activity.startActivity(intent);
						});
						break;
					case "news":
						row.setOnClickListener(v -> {
							Intent intent = new Intent(activity, DetailActivity.class);
							intent.putExtra("id", child.id);
							intent.putExtra("method", "app_menu_module_news");
							activity.startActivity(intent);
						});
						break;
					case "link":
						row.setOnClickListener(v -> {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(child.link));
							activity.startActivity(browserIntent);
						});
						break;
				}
				childrenLayout.addView(row);
			}
		} else {
			labelLayout.setVisibility(View.GONE);
			parent.setVisibility(View.GONE);
		}
	}


	/**
	 * The string form is just the title, so anything rendering an Item via toString shows its
	 * title.
	 */
	@NonNull
	@Override
	public String toString() {
		return this.title;
	}
}
