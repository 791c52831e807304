/*
 * Holds a partner's configuration: colours, languages, portal and website links, nested tv, text
 * and prefix settings, the module menu and the content menu tree. isEnableModule tells whether a
 * module id appears in the menu. The motivation methods build a photo URL or follow the photo's
 * link.
 */
package appfor.city.classes.objects;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;

import java.util.ArrayList;
import java.util.List;

public class Partner {
	public int partner_id = 0;
	public String partner_primary_color;
	public String partner_subalternative_color;
	public String partner_alternative_color;
	public String partner_moderneobce_portal = "";
	public String partner_website_link = "";
	public String partner_primary_color_dark;
	public String partner_primary_color_dark_mode;
	public int partner_enable_language = 1;
	public String partner_languages = "";
	public String partner_motivation_photo_link;
	public String partner_default_language = "sk";
	public String partner_calendar_type = "classic";
	private final Boolean motivation = false;
	public String motivation_path = "";
	/**
	 * Empty unless the motivation flag is true; otherwise motivation_path is appended straight to
	 * the backend host, so the path needs its own leading slash.
	 */
	public String getMotivationPhotoPath() {
		if (!this.motivation) return "";
		return "https://backend.townhub.example" +
				this.motivation_path;
	}
	public Tv tv = new Tv();
	public Texts texts = new Texts();
	public MoPrefix mo_prefix = new MoPrefix();
	public List<Menu> menu = new ArrayList<>();
	public List<ContentItem> content_menu = new ArrayList<>();

	/**
	 * Exact, case-sensitive match on menu_id_module; an empty menu gives false.
	 */
	public boolean isEnableModule(String moduleLookingFor) {
		for (Menu menuItem : this.menu) {
			if (menuItem.menu_id_module.equals(moduleLookingFor)) {
				return true;
			}
		}
		return false;
	}

	public void moveMotivationPhotoLink(BaseActivity ba) {
		if (!this.motivation) return;
		if (Helper.isStringEmpty(this.partner_motivation_photo_link)) {
			return;
		}
		// A link containing http opens in a browser even if it also contains app:, since this
		// check runs first.
		if (partner_motivation_photo_link.contains("http")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partner_motivation_photo_link));
			ba.startActivity(browserIntent);
		} else if (partner_motivation_photo_link.contains("app:")) {
			Class<?> intentClass;
			try {
				// The in-app form must read id:<id>method:<method>app:<class>, e.g.
				// id:42method:app_menu_module_newsapp:appfor.city.activities.DetailActivity gives
				// id "42", method "app_menu_module_news" and that class, with id sent as a String
				// extra. Only ClassNotFoundException is caught, so a missing or misordered marker
				// throws from substring.
				String method = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("method:") + 7, partner_motivation_photo_link.indexOf("app:"));
				String id = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("id:") + 3, partner_motivation_photo_link.indexOf("method:"));
				String className = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("app:") + 4);
				Log.d("APC", "method " + method + " id " + id + " cl " + className);
				// className must be a fully qualified class name.
				intentClass = Class.forName(className);
				Intent i = new Intent(ba, intentClass);
				i.putExtra("method", method);
				i.putExtra("id", id);
				ba.startActivity(i);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
