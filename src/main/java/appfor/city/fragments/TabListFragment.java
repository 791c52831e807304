/*
 * Shows the items of one menu module and category as a list, with a header icon that swaps the
 * list for a map of the items that have a latitude. When online, setData requests up to 50 items
 * from the server and saves the response JSON in preferences under "method-category_id". When
 * offline, it rebuilds the list from that saved JSON instead. A successful, non-empty load fills
 * the recycler view and calls setMap, but only if this tab's menu is visible. setMenuVisibility
 * hides the header icon and runs setMap again for the tab that becomes visible, and showMap
 * records whether the map or the list is showing.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.ItemParalaxRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.yayandroid.parallaxrecyclerview.ParallaxRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class TabListFragment extends Fragment {
    /**
     * method picks which API call setData makes and is also passed to the adapter and to
     * Helper.setItemDetail.
     */
    private final String method;
    /**
     * Sent with every call except galleries, and forms the second half of the cache key.
     */
    private final int category_id;
    private BaseActivity activity;
    private View v;
    private ParallaxRecyclerView recyclerView;
    private List<Item> data = new ArrayList<>();
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Set true after the first non-empty successful load; while it is false, setData shows the
     * loading dialog, so later refreshes run without it.
     */
    private boolean loaded = false;
    /**
     * True while the map is shown in place of the list; it is read by the header icon's click
     * listener and by setMenuVisibility.
     */
    private Boolean showMap = false;

    public TabListFragment(String method, int category_id) {
        this.method = method;
        this.category_id = category_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_list, container, false);
        // The host must be a BaseActivity, because setData and setMap use its methods, loading,
        // sharedData, alert and hideLoading.
        activity = (BaseActivity) getActivity();
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        // A pull reloads the data, but the spinner is stopped after a fixed 1000 ms whether or not
        // the request has finished.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            setData();
            new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
        });

        setData();

        return v;
    }

    public void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            if (!loaded)
                activity.loading.show();

            Call<ItemListResponse> call = null;

            // A method string not listed here leaves call null, and setData stops below without
            // making any request.
            switch (method) {
                case "app_menu_module_spot":
                    call = activity.methods.spots(50, 0, category_id);
                    break;
                case "app_menu_module_map":
                    call = activity.methods.maps(50, 0, category_id);
                    break;
                case "app_menu_module_gallery":
                    call = activity.methods.galleries(50, 0);
                    break;
                case "app_menu_module_place":
                    call = activity.methods.places(50, 0, category_id);
                    break;
                case "app_menu_module_city":
                    call = activity.methods.cities(50, 0, category_id);
                    break;
                case "app_menu_module_guide":
                    call = activity.methods.guides(50, 0, category_id);
                    break;
                case "app_menu_module_top_locality":
                    call = activity.methods.topLocalities(50, 0, category_id);
                    break;
                case "app_menu_module_poll":
                    call = activity.methods.polls(50, 0, category_id);
                    break;
            }

            if (call == null)
                return;

            call.enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    // The whole response is cached for the offline branch; for example, method
                    // "app_menu_module_spot" with category 3 is stored under
                    // "app_menu_module_spot-3".
                    data = response.data;
                    String json = new Gson().toJson(response);
                    activity.sharedData.setPrefString(activity, method + "-" + category_id, json);

                    // An empty result shows the empty view and hides the list, and loaded stays
                    // false.
                    if (data.size() > 0) {
                        v.findViewById(R.id.empty).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(new ItemParalaxRecyclerView(activity, data, method));
                        loaded = true;
                        // The header icon is shared by all tabs, so only the tab whose menu is
                        // visible sets up the map toggle.
                        if (isMenuVisible()) setMap(data);
                    } else {
                        v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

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
        } else {
            // The offline path only sets an adapter from the cached JSON; it leaves the empty view
            // and list visibility as they are.
            Gson gson = new Gson();
            String json = SharedData.getFromPrefString(activity, method + "-" + category_id, "");
            if (!Helper.isStringEmpty(json)) {
                ItemListResponse response = gson.fromJson(json, ItemListResponse.class);
                recyclerView.setAdapter(new ItemParalaxRecyclerView(activity, response.data, method));
            } else
                activity.alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
        }
    }

    /**
     * The header's action_icon serves the tab on screen: the pager hides this tab's menu when
     * another tab is shown, and shows it when this one is.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // activity is assigned only in onCreateView, so calls made before the view exists return
        // here.
        if (activity == null) return;
        // The icon is hidden first, and setMap shows it again only if the visible tab has items
        // that can be mapped.
        activity.findViewById(R.id.action_icon).setVisibility(View.GONE);
        // a hidden tab goes back to its list, as setMap resets the toggle to "map"
        if (!menuVisible && showMap) {
            v.findViewById(R.id.mapView).setVisibility(View.GONE);
            v.findViewById(R.id.list).setVisibility(View.VISIBLE);
        }
        if (menuVisible) setMap(data);
    }

    /**
     * Does nothing when offline or when no item has a latitude, which leaves the icon hidden;
     * otherwise it resets the toggle to offer the map.
     */
    public void setMap(final List<Item> data) {
        if (!AppStatus.getInstance(activity).isOnline()) return;

        final List<Item> mappable = new ArrayList<>();
        // Only latitude is checked; each kept item is later placed with both getLatitude and
        // getLongitude.
        for (Item item : data) if (!Helper.isStringEmpty(item.latitude)) mappable.add(item);
        if (mappable.size() == 0) return;

        final ImageView iv_map = activity.findViewById(R.id.action_icon);
        iv_map.setImageResource(R.drawable.icon_map);
        iv_map.setVisibility(View.VISIBLE);
        // Resetting the flag makes the next click show the map, whatever state the toggle was in
        // before.
        showMap = false;
        iv_map.setOnClickListener(mapIcon -> {
            if (!showMap) {
                v.findViewById(R.id.mapView).setVisibility(View.VISIBLE);
                v.findViewById(R.id.list).setVisibility(View.GONE);
                iv_map.setImageResource(R.drawable.icon_list);


                // The map fragment is looked up in the child fragment manager each time the map is
                // shown.
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

                mapFragment.getMapAsync(googleMap -> {
                    v.findViewById(R.id.map).setVisibility(View.VISIBLE);
                    mMap = googleMap;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    int i = 0;
                    for (Item item : mappable) {
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.title));
                        // The tag is the item's index in mappable, so the marker click listener
                        // can find the item again; for example, the third item with a latitude
                        // gets tag 2.
                        marker.setTag(i);
                        builder.include(marker.getPosition());
                        i++;
                    }

                    // The camera is fitted to all markers with 260 px of padding. The map view has
                    // only just been shown and may not be laid out yet, so the tab's size is given.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), v.getWidth(), v.getHeight(), 260));

                    // A tap on the map away from any marker hides the detail panel.
                    mMap.setOnMapClickListener(latLng -> v.findViewById(R.id.detail).setVisibility(View.GONE));

                    // A marker tap fills and shows the detail panel for that marker's item.
                    mMap.setOnMarkerClickListener(marker -> {
                        final Item item = mappable.get((Integer) marker.getTag());

                        final RelativeLayout detail = v.findViewById(R.id.detail);
                        final ImageView detail_photo = v.findViewById(R.id.detail_photo);
                        final TextView detail_title = v.findViewById(R.id.title);
                        final TextView detail_description = v.findViewById(R.id.description);

                        detail_title.setText(item.title);
                        detail_description.setText(item.short_description);
                        detail.setVisibility(View.VISIBLE);

                        // Tapping the detail panel opens the item's detail through Helper, using
                        // this tab's method.
                        detail.setOnClickListener(detailView -> Helper.setItemDetail(method, activity, item));

                        // Returning false keeps the map's default marker behaviour as well as
                        // showing the panel.
                        return false;
                    });

                    Log.i("APC", "Google map initialized with " + mappable.size() + "items");
                });
                // The flag changes as soon as the map is requested, before the getMapAsync
                // callback has run.
                showMap = true;
            } else {
                // A second click goes back to the list and restores the map icon.
                v.findViewById(R.id.mapView).setVisibility(View.GONE);
                v.findViewById(R.id.list).setVisibility(View.VISIBLE);
                iv_map.setImageResource(R.drawable.icon_map);
                showMap = false;
            }
        });
    }
}
