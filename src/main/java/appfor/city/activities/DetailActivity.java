/*
 * Shows the detail screen for one item, chosen by the intent's "method" module name and "id".
 * setData fetches the item from the endpoint that matches the method when online and caches its
 * JSON, or reads that cache when offline. generateDetail then fills the layout: either an external
 * web page, or native content with author, event dates, publishing properties or title image and
 * galleries, documents, child items, a map and an audio player. Documents and children are added
 * only when online. The audio player is stopped in both onPause and onDestroy.
 */
package appfor.city.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.AudioPlayer;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Document;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Properties;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.classes.views.WorkaroundMapFragment;
import appfor.city.demo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;

public class DetailActivity extends BaseActivity {

    /**
     * Item id from the intent; used for the request and, with method, for the cache key.
     */
    private int id = 0;
    /**
     * onCreate replaces this initial value with the intent's "method" extra, which picks both the
     * endpoint and the layout branches in generateDetail.
     */
    private String method = "cms";
    /**
     * Set only once the map fragment delivers its map in setMap.
     */
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Configured only when the item has an audio source, but stopped unconditionally in onPause
     * and onDestroy.
     */
    AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Starts as an empty Item and is replaced by the server response or the cached copy before
     * generateDetail reads it.
     */
    private Item data = new Item();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before setData, because generateDetail looks up its views by id.
        setContentView(R.layout.activity_page_detail);
        setColors();
        setLoading();
        // A missing "id" extra falls back to 0, which is then both the request id and, with the
        // method, the cache key.
        id = getIntent().getIntExtra("id", 0);
        // A module name such as "app_menu_module_news" selects the matching detail endpoint in
        // setData and the event or publishing branches in generateDetail.
        method = getIntent().getStringExtra("method");
        setData();

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
        setNotificationButtons();
    }

    public void setData() {

        // Online, the item is fetched and cached. Offline, only a previously cached copy under the
        // same "detail" + method + id key can be shown.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            loading.show();

            Call<ItemResponse> request = null;

            // Maps the module name to its endpoint; for example, method "app_menu_module_event"
            // with id 7 calls eventDetail(7).
            switch (method) {
                case "app_menu_module_city":
                    request = methods.cityDetail(id);
                    break;
                case "app_menu_module_news":
                    request = methods.newsDetail(id);
                    break;
                case "app_menu_module_event":
                    request = methods.eventDetail(id);
                    break;
                case "app_menu_module_publishing":
                    request = methods.publishingDetail(id);
                    break;
                case "app_menu_module_spot":
                    request = methods.spotDetail(id);
                    break;
                case "app_menu_module_place":
                    request = methods.placeDetail(id);
                    break;
                case "app_menu_module_content":
                    request = methods.contentDetail(id);
                    break;
                case "app_menu_module_top_locality":
                    request = methods.topLocalityDetail(id);
                    break;
                case "cms":
                    // Reads the "id" extra again with the same default, so it matches the id
                    // field.
                    request = methods.cms(getIntent().getIntExtra("id", 0));
                    break;
            }

            // An unrecognised method leaves request null, and the screen closes without showing
            // anything.
            if (request == null) {
                finish();
                return;
            }

            request.enqueue(new CustomCallback<ItemResponse>() {
                @Override
                public void onSuccess(ItemResponse result) {
                    // A null result stores and draws nothing and leaves the loading indicator as
                    // it is.
                    if (result != null) {
                        data = result.data;
                        // Only the Item is serialized, so the offline branch parses the cache as
                        // an Item, not as an ItemResponse.
                        String json = new Gson().toJson(data);
                        Log.i("APC", json);
                        // The key joins the prefix, method and id; for example, method
                        // "app_menu_module_news" with id 12 gives "detailapp_menu_module_news12".
                        // Each successful load overwrites the earlier copy.
                        sharedData.setPrefString(getApplicationContext(), "detail" + method + id, json);
                        generateDetail();

                        // The indicator is hidden only after the views are filled.
                        if (loading != null && loading.isShowing()) {
                            loading.hide();
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, String responseBody) {
                    // The failure path shows an alert but does not hide the loading indicator
                    // here.
                    alert(responseBody, getString(R.string.error));
                }
            });
        } else {
            Gson gson = new Gson();
            //load data from cache
            String jsonData = SharedData.getFromPrefString(getApplicationContext(), "detail" + method + id, "");

            // The empty-string default means nothing was cached for this method and id.
            if (!Helper.isStringEmpty(jsonData)) {
                // the cache holds the item itself, not the whole response
                data = gson.fromJson(jsonData, Item.class);
                generateDetail();
            } else {
                alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }
        }
    }

    public void generateDetail() {

        // The web view is used only when the item is flagged external with value 1 and has a link;
        // any other item is drawn natively.
        if (data.external == 1 && !Helper.isStringEmpty(data.link)) {
            WebView webView = findViewById(R.id.external_html);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(data.link);
            // Returning false from onPreDraw cancels each draw pass until the web view has a
            // non-zero measured height, after which the listener removes itself and drawing
            // proceeds.
            webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (webView.getMeasuredHeight() != 0) {
                        webView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return false;
                }
            });

            // Hides the native content so only the external page is visible.
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.external_html).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.external_html).setVisibility(View.GONE);

            // With no description, the "empty" view replaces the content block.
            if (Helper.isStringEmpty(data.description)) {
                findViewById(R.id.content).setVisibility(View.GONE);
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                findViewById(R.id.empty).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.title)).setText(data.title);

            Helper.setDescription(data.description, this, findViewById(R.id.webview));

            ((TextView) findViewById(R.id.author)).setText(data.author);

            // author_image is a flag; when it is false, the logo view is shown in place of the
            // cropped author picture.
            if (data.author_image) {
                imageLoader.load(data.author_image_crop, findViewById(R.id.author_image), null, false, 10);
                findViewById(R.id.author_image).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.author_image).setVisibility(View.GONE);
                findViewById(R.id.author_image_logo).setVisibility(View.VISIBLE);
            }

            ((TextView) findViewById(R.id.create_date)).setText(data.create_date);

            // A value of 1 hides the whole author block; other values leave it as the layout sets
            // it.
            if (data.author_hide == 1) {
                findViewById(R.id.author_block).setVisibility(View.GONE);
            }

            findViewById(R.id.news_content).setVisibility(View.VISIBLE);

            // For events, the create-date field is overwritten with the event date, and the date
            // row and calendar button are shown.
            if (method.equals("app_menu_module_event")) {
                ((TextView) findViewById(R.id.create_date)).setText(data.getDate());
                findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.date)).setText(data.getDate());
                findViewById(R.id.add_calendar).setVisibility(View.VISIBLE);

                // ACTION_EDIT with the calendar event MIME type opens a calendar editor prefilled
                // with the title, description and start and end times. Those times are converted
                // from the item's SQL date strings to milliseconds.
                findViewById(R.id.add_calendar).setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, data.title);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Helper.getTimeMlsFromDate(data.getSqlStartDate()));
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Helper.getTimeMlsFromDate(data.getSqlEndDate()));
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, data.description);
                    startActivity(intent);
                });
            }
            data.setTags(findViewById(R.id.gallery_tag), findViewById(R.id.gallery_text), findViewById(R.id.document_tag), method, this);

            // Publishing items hide the title image and list their properties as title and value
            // rows instead of showing a gallery.
            if (method.equals("app_menu_module_publishing")) {
                findViewById(R.id.title_image_block).setVisibility(View.GONE);

                data.migratePublishingFilesToDocuments();

                LinearLayout holder = findViewById(R.id.holder);

                // Properties whose value is empty or the literal string "NULL" are skipped.
                for (Properties p : data.properties) {
                    if (Helper.isStringEmpty(p.value) || p.value.equals("NULL")) {
                        continue;
                    }
                    // Each row is inflated without a parent, so the holder LinearLayout gives it
                    // default layout params when the row is added.
                    View view = ((LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.item_publishing_detail, null);
                    ((TextView) view.findViewById(R.id.text_title)).setText(p.title);
                    ((TextView) view.findViewById(R.id.text_description)).setText(p.value);

                    holder.addView(view);
                }
            } else {
//Title image
                ImageView titleImage = findViewById(R.id.title_image);
                // A portal image path takes priority. Otherwise a path is built from the module
                // folder and item id; for example, id 42 gives "<folder>/42/big.jpg".
                if (data.title_image) {

                    String imagePath = "";
                    if (!Helper.isStringEmpty(data.portal_image)) {
                        imagePath = data.portal_image;
                    } else {
                        imagePath = data.getFolderPathFromMethod(method) + "/" + data.id + "/" + "big.jpg";
                    }

                    imageLoader.load(imagePath, titleImage, null, false, 10);
                } else {
                    // With no title image, the loader is called with a null path for the same
                    // view.
                    imageLoader.load(null, titleImage, null, false, 10);
                }

                // Galleries are added only outside the publishing branch.
                setGallery();

            }

            // Offline, documents and child items are not shown, even when the cached item contains
            // them.
            if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                setDocuments();
                // A children_position of 1 puts children in the "after" container and any other
                // value in the "before" one; both containers are also passed.
                data.setChildren(this, data.children_position == 1 ? findViewById(R.id.children_after) : findViewById(R.id.children_before),
                        findViewById(R.id.children_before), findViewById(R.id.children_after));
            }

            setMap();

            // The player is wired to its controls and prepared only when the item has a non-empty
            // audio value.
            if (!Helper.isStringEmpty(data.audio)) {
                audioPlayer.setAudio(data.audio);
                audioPlayer.setButtonPlayPause(findViewById(R.id.control_button));
                audioPlayer.setSeekBarProgress(findViewById(R.id.seekbar));
                audioPlayer.setTime(findViewById(R.id.total_time));
                audioPlayer.setMediaBlock(findViewById(R.id.media));
                audioPlayer.setPlayer();
            }
        }
    }

    /**
     * Adds one inflated block to the holder for each gallery that has images. A gallery with a
     * single image shows that image, and one with more shows a grid. Both open
     * GalleryGridDetailActivity with the gallery id.
     */
    public void setGallery() {

        if (data.galleries.size() == 0) {
            return;
        }

        for (Item galleryItem : data.galleries) {

            // Galleries with no images add nothing.
            if (galleryItem.gallery_portal.size() > 0) {
                LinearLayout holder = findViewById(R.id.holder);

                View view = ((LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.item_gallery_holder, null);
                view.findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);
                // A single image is shown large and tapping it opens the gallery screen.
                if (galleryItem.gallery_portal.size() == 1) {
                    view.findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);
                    Helper.loadImage(DetailActivity.this, view.findViewById(R.id.gallery_one), galleryItem.gallery_portal.get(0).large);
                    view.findViewById(R.id.gallery_one).setOnClickListener(v -> {
                        Intent intent = new Intent(getApplicationContext(), GalleryGridDetailActivity.class);
                        intent.putExtra("id", galleryItem.id);
                        startActivity(intent);
                    });
                } else {
                    view.findViewById(R.id.gallery).setVisibility(View.VISIBLE);
                    MyGridView gridView = view.findViewById(R.id.gallery);

                    // Reads the stored theme preference for every multi-image gallery.
                    ThemeSwitcher themeSwitcher = new ThemeSwitcher(this);
                    int theme = themeSwitcher.getPref();
                    // The dark theme gives the grid a black background.
                    if (theme == AppCompatDelegate.MODE_NIGHT_YES) {
                        gridView.setBackgroundColor(getColor(R.color.black));
                    }

                    List<Gallery> items = galleryItem.gallery_portal;
                    // Caps the grid at 30 images while the title still reports the full count; for
                    // example, 45 images show 30 cells under a title that says 45.
                    items = items.subList(0, Math.min(galleryItem.gallery_portal.size(), 30));

                    ((TextView) view.findViewById(R.id.gallery_title)).setText(galleryItem.title + " - " + galleryItem.gallery_portal.size() + " " + getString(R.string.detail_gallery_title_images));
                    // The title, not the grid cells, opens the full gallery screen by gallery id.
                    view.findViewById(R.id.gallery_title).setOnClickListener(v -> {
                        Intent intent = new Intent(this, GalleryGridDetailActivity.class);
                        intent.putExtra("id", galleryItem.id);
                        startActivity(intent);
                    });

                    GridGalleryAdapter adapter = new GridGalleryAdapter(items, galleryItem, this);
                    gridView.setAdapter(adapter);
                }

                holder.addView(view);
            }
        }
    }

    /**
     * Lists each document as a row with its name and readable size, or hides the section when
     * there are none. It is called only when online.
     */
    public void setDocuments() {
        Log.i("APC", data.documents.size() + " - Documents count");

        if (data.documents.size() > 0) {
            findViewById(R.id.documents).setVisibility(View.VISIBLE);
            findViewById(R.id.documents_title).setVisibility(View.VISIBLE);
            LinearLayout doc = findViewById(R.id.documents);

            for (Document d : data.documents) {
                View view = ((LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.item_document_row, null);
                TextView docName = view.findViewById(R.id.document_item);
                docName.setText(d.document_name);
                ((TextView) view.findViewById(R.id.document_item_file)).setText(d.readableFileSize());

                // Tapping a name opens the document's URL with ACTION_VIEW in whichever app
                // handles it.
                docName.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(d.getDocument()))));
                doc.addView(view);
            }
        } else {
            findViewById(R.id.documents).setVisibility(View.GONE);
            findViewById(R.id.documents_title).setVisibility(View.GONE);
        }
    }

    public void setMap() {

        // The map block is hidden when either coordinate string is empty or the parsed latitude is
        // zero or below.
        if (Helper.isStringEmpty(data.latitude) || Helper.isStringEmpty(data.longitude) || data.getLatitude() <= 0) {
            findViewById(R.id.mapBlock).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.mapBlock).setVisibility(View.VISIBLE);

            // The map fragment comes from the layout; if it is not found, the map block stays
            // visible but empty.
            mapFragment = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            if (mapFragment == null) {
                return;
            }
            // When the map is ready, it gets a titled marker with its info window open and the
            // camera centred on the item at zoom 15.
            mapFragment.getMapAsync(googleMap -> {
                mMap = googleMap;
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(data.getLatitude(), data.getLongitude()))
                        .title(data.title))
                        .showInfoWindow();
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.getLatitude(), data.getLongitude()), 15));

                // The fragment's listener makes the scroll view stop intercepting the current
                // touch, so drag gestures reach the map instead of scrolling the page.
                ScrollView mainScrollView = findViewById(R.id.scscreen);
                ((WorkaroundMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).setListener(() -> mainScrollView
                        .requestDisallowInterceptTouchEvent(true));
            });
        }

    }

    @Override
    public void onPause() {
        // Playback stops when the screen leaves the foreground.
        audioPlayer.stopPlayer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the player again when the screen is destroyed.
        audioPlayer.stopPlayer();
        super.onDestroy();
    }
}
