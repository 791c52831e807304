/*
 * Loads one gallery by id and shows its title, description and images. Online, the gallery
 * endpoint's whole response is cached as JSON under "gallery_detail" plus the id; offline, that
 * cached response is parsed instead. generateDetail shows either one large image or a grid, and
 * tapping opens GalleryDetailActivity with the Item as JSON.
 */
package appfor.city.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridDetailActivity extends BaseActivity {

    /**
     * Gallery id from the intent's "id" extra, defaulting to 0; it also forms the cache key, so id
     * 5 uses "gallery_detail5".
     */
    public int id = 0;
    private Item data = new Item();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_grid_detail);

        setColors();
        setLoading();
        id = getIntent().getIntExtra("id", 0);
        setData();
        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
        setNotificationButtons();
    }

    public void setData() {

        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            loading.show();
            methods.gallery(id).enqueue(new CustomCallback<ItemResponse>() {
                @Override
                public void onSuccess(ItemResponse result) {
                    // The response's data field is used without a null check on the response.
                    data = result.data;

                    // The whole ItemResponse is cached, not just the Item, so the offline branch
                    // parses the cache as an ItemResponse.
                    String json = new Gson().toJson(result);
                    sharedData.setPrefString(getApplicationContext(), "gallery_detail" + id, json);
                    generateDetail();
                    // Loading is hidden on both success and failure.
                    hideLoading();
                }

                @Override
                public void onFailure(int responseCode, String responseBody) {
                    alert(responseBody, getString(R.string.error));
                    hideLoading();
                }
            });
        } else {
            Gson gson = new Gson();
            //load data from cache
            String jsonData = SharedData.getFromPrefString(getApplicationContext(), "gallery_detail" + id, "");

            // An empty cache string means the gallery was never loaded online, so only the
            // no-cache alert appears.
            if (!Helper.isStringEmpty(jsonData)) {
                ItemResponse cached = gson.fromJson(jsonData, ItemResponse.class);
                data = cached.data;
                generateDetail();
            } else {
                alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }
        }
    }

    public void generateDetail() {
        findViewById(R.id.content).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.description)).setText(data.description);

        // Zero images hide the grid and title, one image shows it large, and two or more show a
        // grid.
        if (data.gallery_portal.size() > 0) {
            findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);
            if (data.gallery_portal.size() == 1) {
                findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);
                imageLoader.load(data.gallery_portal.get(0).large, findViewById(R.id.gallery_one), null, false, 0);
                findViewById(R.id.gallery_one).setOnClickListener(v-> {
                    Intent intent = new Intent(getApplicationContext(), GalleryDetailActivity.class);
                    // No "defaultPosition" is sent, so the pager opens at its first image.
                    intent.putExtra("Object", new Gson().toJson(data));
                    startActivity(intent);
                });
                // The title shown just above is hidden again for a single image.
                findViewById(R.id.gallery_title).setVisibility(View.GONE);
            } else {
                findViewById(R.id.gallery).setVisibility(View.VISIBLE);
                MyGridView gridView = findViewById(R.id.gallery);

                // The grid adapter gets its own copy of the image list.
                List<Gallery> items = new ArrayList<>();
                items.addAll(data.gallery_portal);

                ((TextView) findViewById(R.id.gallery_title)).setText(getString(R.string.detail_gallery_title) + " - " + data.gallery_portal.size() + " " + getString(R.string.detail_gallery_title_images));
                findViewById(R.id.gallery_title).setOnClickListener(v -> {
                    Intent intent = new Intent(this, GalleryDetailActivity.class);
                    intent.putExtra("Object", new Gson().toJson(data));
                    startActivity(intent);
                });

                // Unlike the grid in DetailActivity, this grid is not capped and shows every
                // image.
                GridGalleryAdapter adapter = new GridGalleryAdapter(items, data, this);
                gridView.setAdapter(adapter);
            }
        } else {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.gallery_title).setVisibility(View.GONE);
        }
    }
}
