/*
 * Shows a weather list from the server in a ListView, loaded when the view is created and again on
 * pull-to-refresh. setData acts only when online: there is no cache and no empty view, so offline
 * calls change nothing and an empty result just hides the list.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.WeatherAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Weather;
import appfor.city.classes.objects.response.WeatherListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WeatherFragment extends Fragment {

    private BaseActivity activity;
    private View v;
    private ListView listView;
    /**
     * Replaced by the response list on each successful load.
     */
    private List<Weather> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_weather, container, false);

        activity = (BaseActivity) getActivity();

        listView = v.findViewById(R.id.list);

        // setData runs here, before the refresh listener is attached, so the first load starts at
        // once.
        setData();

        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            setData();
            // The spinner is stopped after a fixed 1000 ms, not when the request completes.
            new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
        });

        return v;
    }

    public void setData() {
        // Offline, nothing happens: there is no alert, and any list already shown stays.
        if (AppStatus.getInstance(activity).isOnline()) {
            Call<WeatherListResponse> call = activity.methods.weather();
            // The loading dialog is shown on every call, including refreshes; both callbacks hide
            // it.
            activity.loading.show();
            call.enqueue(new CustomCallback<WeatherListResponse>() {
                @Override
                public void onSuccess(WeatherListResponse response) {
                    data = response.data;
                    // An empty result hides the list, and nothing else is shown in its place.
                    if (data.size() > 0) {
                        listView.setAdapter(new WeatherAdapter(activity, data));
                        // Made visible again because an earlier empty result may have hidden it.
                        v.findViewById(R.id.list).setVisibility(View.VISIBLE);
                    } else
                        v.findViewById(R.id.list).setVisibility(View.GONE);
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // getString needs the fragment to be attached, so the alert is skipped after
                    // it is detached; the loading dialog is hidden either way.
                    if (isAdded()) activity.alert(msg, getString(R.string.error));
                    activity.hideLoading();
                }
            });
        }
    }
}
