/*
 * Shows market listings in a RecyclerView and opens MarketAddActivity with the category list. When
 * online, onCreateView first requests the categories and only when that call ends, whether it
 * succeeds or fails, calls setData for the items, so the adapter gets whatever categories have
 * arrived. The categories field is shared between the adapter and the add button, which serializes
 * it to JSON as an intent extra.
 */
package appfor.city.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.MarketAddActivity;
import appfor.city.adapters.MarketRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MarketFragment extends Fragment {

    private BaseActivity activity;
    private View v;

    private RecyclerView recyclerView;
    private MarketRecyclerView adapter;

    private List<Item> data = new ArrayList<>();
    /**
     * Changed only by a category response with at least one entry; an empty response keeps the
     * earlier list, which starts out empty.
     */
    private List<Item> categories = new ArrayList<>();

    /**
     * Becomes true after the first non-empty item response; empty or failed loads leave it false,
     * so the next refresh shows the loading dialog again.
     */
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_market, container, false);
        activity = (BaseActivity) getActivity();

        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Starts with an empty list; setData fills it through adapter.setData.
        adapter = new MarketRecyclerView(activity, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // The label is replaced only when the partner has its own text; otherwise the layout's
        // text stays.
        if (!Helper.isStringEmpty(activity.partner.texts.prefix_motion_t_add))
            ((TextView) v.findViewById(R.id.add_motion_text)).setText(activity.partner.texts.prefix_motion_t_add);

        // Items load after the category call ends; if offline, setData is never called at startup
        // and the list stays empty until a swipe.
        if (AppStatus.getInstance(activity).isOnline()) {
            activity.methods.marketCategories().enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    if (response.data.size() > 0) {
                        categories = response.data;
                    }

                    setData();
                }

                @Override
                public void onFailure(int code, String message) {
                    // the items load without categories, and their failure is shown
                    setData();
                }
            });
        }

        // The categories are wrapped in ItemListResponse so the add screen receives the same JSON
        // shape as the API response; tapping before the categories arrive sends an empty list.
        v.findViewById(R.id.add_market).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MarketAddActivity.class);
            ItemListResponse categoriesResponse = new ItemListResponse();
            categoriesResponse.data = categories;
            intent.putExtra("categories", new Gson().toJson(categoriesResponse));
            startActivity(intent);
        });

        final SwipeRefreshLayout swipeContainer = v.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(() -> {
            setData();
            new Handler().postDelayed(() -> swipeContainer.setRefreshing(false), 1000);
        });

        return v;
    }

    /**
     * Does nothing at all when offline: no dialog, no request, no change to the views.
     */
    private void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            if (!loaded) {
                activity.loading.show();
            }

            // One request with fixed arguments; this screen asks for no further pages.
            Call<ItemListResponse> call = activity.methods.marketItems(150, 0, 0);
            call.enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    data = response.data;
                    if (data.size() > 0) {
                        v.findViewById(R.id.empty).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Passes the categories held when the items arrive, so a later category
                        // change reaches the adapter only on the next refresh.
                        adapter.setData(response.data, categories);
                        loaded = true;
                    } else {
                        v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        // The list is hidden on an empty result and shown again by a later one
                        // with items.
                        recyclerView.setVisibility(View.GONE);
                    }
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String message) {
                    // getString needs an attached fragment, so the alert is skipped after detach,
                    // and the dialog is hidden in every case.
                    if (isAdded()) activity.alert(message, getString(R.string.error));
                    activity.hideLoading();
                }
            });
        }
    }
}
