/*
 * Shows the timeline list and keeps the last successful response as JSON in shared preferences
 * under timeline. It loads when the view is created and again on pull to refresh; when offline, it
 * rebuilds the list from that cached JSON, or shows a no-cache alert when nothing has been stored
 * yet.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.TimelineRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FlashMessageFragment extends Fragment {

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private View v;
    private List<Item> data = new ArrayList<>();
    /**
     * Set after the first non-empty list, so later reloads do not show the loading indicator.
     */
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_flash_message, container, false);
        activity = (BaseActivity) getActivity();

        // set layout for list
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        setData();

        // pull to refresh reloads the list
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_container);
        swipe.setOnRefreshListener(() -> {
            setData();
            // The refresh spinner is cleared after a fixed 1000 ms, whether or not the request has
            // finished.
            new Handler().postDelayed(() -> {
                swipe.setRefreshing(false);
            }, 1000);
        });
        return v;
    }

    public void setData() {
       if(AppStatus.getInstance(activity).isOnline()) {
            // The loading indicator is shown only until a non-empty list has been loaded once.
            if(!loaded) activity.loading.show();
            activity.methods.timeline().enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse resp) {
                    FlashMessageFragment.this.data = resp.data;
                    Gson gson = new Gson();
                    String json = gson.toJson(resp);
                    // The whole response is stored, not just the list, so the offline branch can
                    // parse it back into an ItemListResponse.
                    activity.sharedData.setPrefString(activity, "timeline", json);
                    if (FlashMessageFragment.this.data.size() > 0) {
                        v.findViewById(R.id.empty).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        FlashMessageFragment.this.recyclerView.setAdapter(new TimelineRecyclerView(activity, FlashMessageFragment.this.data));
                        new Handler().postDelayed(() -> {
                        }, 10);
                        loaded = true;
                    } else {
                        v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int idError, String error) {
                    // isAdded guards getString, since the reply can arrive after the fragment has
                    // been detached.
                    if (isAdded()) activity.alert(error, getString(R.string.error));
                    activity.hideLoading();
                }
            });
        }
        else{
            //Cargar lista de texto
            Gson gson = new Gson();
            // The empty default stands for no cache, which the check below turns into the no-cache
            // alert.
            String json = SharedData.getFromPrefString(activity, "timeline", "");
            if(!Helper.isStringEmpty(json)) {
                ItemListResponse resp = gson.fromJson(json, ItemListResponse.class);
                // The offline path only sets the adapter; it leaves the empty view and the list
                // visibility as they are and shows no loading indicator.
                recyclerView.setAdapter(new TimelineRecyclerView(activity, resp.data));
            }
            else{
                activity.alert(getString(R.string.non_cache),getString(R.string.non_cache_title));
            }
        }
    }
}
