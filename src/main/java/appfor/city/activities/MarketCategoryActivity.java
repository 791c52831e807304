/*
 * Shows the market items of one category, passed as JSON in the "category" intent extra, with the
 * category title as the header. setData requests the items for the category id and either fills
 * the list or shows the empty view. Pull to refresh calls setData again.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.adapters.MarketRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

public class MarketCategoryActivity extends BaseActivity {

    private Item category = new Item();
    private MarketRecyclerView adapter;
    private List<Item> data = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_category);

        setColors();
        setLoading();

        String categoryJson = getIntent().getStringExtra("category");
        // The parsed category's id is used by every request in setData.
        this.category = gson.fromJson(categoryJson, Item.class);

        ((TextView) findViewById(R.id.back_title)).setText(this.category.title);
        findViewById(R.id.back_layout).setOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty; setData fills it once items arrive.
        adapter = new MarketRecyclerView(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        setData();

        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.swipe_container);
        pullToRefresh.setOnRefreshListener(() -> {
            setData();

            // The refresh indicator stops after one second, whether or not the request has
            // finished.
            new Handler().postDelayed(() -> pullToRefresh.setRefreshing(false), 1000);
        });
    }

    private void setData() {
        // When offline, nothing is requested or shown, and the current list stays as it is.
        if (AppStatus.getInstance(this).isOnline()) {
            loading.show();

            methods.marketItems(150, 0, category.id).enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    // Each reply replaces the list. An empty reply hides the list and shows the
                    // empty view.
                    data = response.data;

                    if (data.size() > 0) {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setData(response.data, new ArrayList<>());
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }

                    hideLoading();
                }

                @Override
                public void onFailure(int status, String message) {
                    alert(message, getString(R.string.error));

                    hideLoading();

                    // A failure hides the list even if earlier data was shown.
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }

}
