/*
 * Shows news for one category, page by page, in a RecyclerView. The category is read when
 * onCreateView makes the first request, so setIdCategory must be called before the view is
 * created. data keeps every item appended to the adapter, and its size is the offset of the next
 * page. The scroll listener asks for the next page when the last item is fully visible, with
 * isLoading blocking repeat requests, and a swipe clears data, sets a new adapter and starts again
 * from offset 0.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.NewsRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewsFragment extends Fragment {

    private BaseActivity activity;
    private View v;

    private NewsRecyclerView adapter;

    /**
     * Used when setIdCategory is never called.
     */
    private int category_id = 1;
    /**
     * Final, so it is cleared and added to in place; adapter.appendData and data.addAll must stay
     * in step for the scroll check to match the adapter.
     */
    private final List<Item> data = new ArrayList<>();

    private boolean loaded = false;

    public void setIdCategory(int id) {
        category_id = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_news, container, false);
        activity = (BaseActivity) getActivity();

        RecyclerView recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new NewsRecyclerView(activity);
        recyclerView.setAdapter(adapter);

        setData();

        final SwipeRefreshLayout swipeContainer = v.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(() -> {
            // reloads from the first page into a new adapter
            data.clear();
            adapter = new NewsRecyclerView(activity);
            recyclerView.setAdapter(adapter);
            setData();
            new Handler().postDelayed(() -> swipeContainer.setRefreshing(false), 1000);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // For example, with 50 items loaded, the last fully visible position 49 equals
                // data.size() - 1, so the page at offset 50 is requested. The response arrives
                // later, so setting isLoading after setData still takes effect first.
                if (!isLoading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == data.size() - 1) {
                    setData();
                    isLoading = true;
                }
            }
        });

        return v;
    }

    /**
     * Set when the scroll listener starts a page request and cleared only by a non-empty page or a
     * failure. An empty page while items are shown leaves it set, so scrolling to the end requests
     * nothing more.
     */
    boolean isLoading = false;

    private void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            // The loading dialog is null-checked here before it is shown, and it appears only
            // until the first non-empty page.
            if (!loaded && activity.loading != null) {
                activity.loading.show();
            }

            // The offset is the number of items already held, so the first request after creation
            // or a swipe uses 0.
            Call<ItemListResponse> call = activity.methods.news(50, data.size(), category_id);
            call.enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    if (response.data.size() > 0) {
                        v.findViewById(R.id.list).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.empty).setVisibility(View.GONE);

                        adapter.appendData(response.data);
                        data.addAll(response.data);

                        loaded = true;
                        isLoading = false;
                    } else if (data.size() == 0) {
                        v.findViewById(R.id.list).setVisibility(View.GONE);
                        v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String message) {
                    if (isAdded()) activity.alert(message, getString(R.string.error));
                    activity.hideLoading();
                    // Scrolling to the end asks again.
                    isLoading = false;
                    // Pages already loaded stay on screen.
                    if (data.size() == 0) {
                        v.findViewById(R.id.list).setVisibility(View.GONE);
                        v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
