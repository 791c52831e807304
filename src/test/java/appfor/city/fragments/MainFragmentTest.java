/*
 * Checks the home fragment against the main-screen data. The first test waits for the content view
 * and fetches the same main_screen JSON directly over HTTPS. It compares the top, event and news
 * titles and counts with what the screen shows, then clicks items and footer links to check the
 * started intents. The second test points the activity's API at a port with no server before the
 * fragments start, and expects the connection alert with the content kept hidden.
 */
package appfor.city.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appfor.city.AppTest;
import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.demo.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;

public class MainFragmentTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Title of the i-th item in an array of JSON objects; this throws if the item has no title
     * field.
     */
    private static String title(JsonArray items, int i) {
        return items.get(i).getAsJsonObject().get("title").getAsString();
    }

    @Test
    public void homeShowsMainScreenAndOpensDetailsAndLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        // The home fragment is the first attached fragment.
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> home.findViewById(R.id.content).isShown());

        JsonObject data;
        // Reading the same response the app loads makes the expectations follow the backend data
        // instead of fixed strings.
        try (InputStreamReader in = new InputStreamReader(new URL("https://app.townportal.example/api/general/main_screen").openStream())) {
            data = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
        JsonArray events = data.getAsJsonArray("events"), news = data.getAsJsonArray("news");
        assertEquals(title(data.getAsJsonArray("top"), 0), text(home, R.id.top_1_title));
        // Events render as children of one row and news as children of a list, one child per item.
        ViewGroup eventRow = home.findViewById(R.id.events), newsList = home.findViewById(R.id.news);
        assertEquals(events.size(), eventRow.getChildCount());
        assertEquals(title(events, 0), text(eventRow.getChildAt(0), R.id.title));
        assertEquals(news.size(), newsList.getChildCount());
        assertEquals(title(news, 1), text(newsList.getChildAt(1), R.id.title));

        ((ViewGroup) eventRow.getChildAt(0)).getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("app_menu_module_event", detail.getStringExtra("method"));
        // The detail intent carries the event's id taken from the JSON.
        assertEquals(events.get(0).getAsJsonObject().get("id").getAsInt(), detail.getIntExtra("id", 0));
        home.findViewById(R.id.item_top1).performClick();
        assertEquals("app_menu_module_news", shadowOf(main).getNextStartedActivity().getStringExtra("method"));

        home.findViewById(R.id.rate).performClick();
        // Rating opens the store page for the package id through a market URI.
        assertEquals("market://details?id=appfor.city.demo", shadowOf(main).getNextStartedActivity().getDataString());
        home.findViewById(R.id.www).performClick();
        // The website link comes from the partner object the activity loaded.
        assertEquals(main.partner.partner_website_link, shadowOf(main).getNextStartedActivity().getDataString());
        home.findViewById(R.id.copyright).performClick();
        assertEquals("https://www.vendor.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerAlertsAndKeepsContentHidden() {
        // Only create runs here, so methods can be replaced before start and resume, when the
        // fragment makes its request.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, startApp()).create();
        // nothing listens on port 1: the fragment's request fails without a response
        controller.get().methods = ServiceGenerator.generate("https://app.townportal.example:1/api/", controller.get(), false, true).create(IApiMethods.class);
        View home = controller.start().postCreate(null).resume().visible().get().getSupportFragmentManager().getFragments().get(0).getView();

        // The alert text starts with code X01 when the API connection fails.
        waitUntil(() -> alertText() != null);
        assertTrue(alertText().startsWith("X01 - Chyba spojenia so serverom API"));
        assertEquals(View.GONE, home.findViewById(R.id.content).getVisibility());
    }
}
