/*
 * Shows a list of events that can be filtered by category. onCreateView calls getCategories, and
 * its reply, whether success or failure, calls setData, so the list loads only after the
 * categories when online. The filter button builds one switch per category that changes the
 * FilterEventCategory selection, and the confirm button hides the panel, saves the selection and
 * reloads. setData asks for events using the selected category ids and replaces the list adapter
 * with the result.
 */
package appfor.city.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.TimelineEventRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.FilterEventCategory;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EventFragment extends Fragment {

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private View v;
    /**
     * Replaced by each successful response, not appended to.
     */
    private List<Item> data = new ArrayList<>();
    /**
     * Only decides whether the loading indicator is shown; it becomes true after the first
     * non-empty list, so later reloads are silent.
     */
    private boolean loaded = false;
    /**
     * Filled from the category response; stays empty when that request fails, which leaves the
     * filter panel with no switches.
     */
    private  List<Item> categories = new ArrayList<>();
    private final FilterEventCategory filterCategories = new FilterEventCategory();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_event, container, false);
        activity = (BaseActivity) getActivity();

        // set layout for list
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Loading the list hangs off this call: setData is only called from its callbacks, the
        // confirm button and pull to refresh, so nothing loads here while offline.
        getCategories();

        v.findViewById(R.id.filter).setOnClickListener(w -> {
            v.findViewById(R.id.category_settings).setVisibility(View.VISIBLE);
            LinearLayout ln = v.findViewById(R.id.switchesCategory);
            // Cleared first so reopening the panel does not add a second set of switches; each
            // switch starts from whether its item is already selected.
            ln.removeAllViews();
            for(Item item : categories){
                addSwitchCategory(ln, item.title, (buttonView, isChecked) -> {
                    // Toggles change the in-memory selection at once; they are saved and applied
                    // to the list only by the confirm button or a later reload that reads the same
                    // selection.
                    if(isChecked){
                        filterCategories.selectedCategories.add(item);
                    }
                    else{
                        filterCategories.removeCategory(item);
                    }
                }, filterCategories.isItemCategorySelected(item));
            }
        });

        v.findViewById(R.id.filter_success_button).setOnClickListener(w -> {
            v.findViewById(R.id.category_settings).setVisibility(View.GONE);
            // Saves the selection before reloading, so setData and later launches both use the
            // same category ids.
            setFilter();
        });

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

    private void setFilter(){
        filterCategories.save(activity);
        setData();
    }

    private void setData() {
        if(AppStatus.getInstance(activity).isOnline()) {
            if(!loaded) activity.loading.show();
            // Sends the selected category ids from the filter; on success the adapter is rebuilt
            // around the new list.
            activity.methods.events("0", 50, 0, filterCategories.getCategoriesId()).enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse resp) {
                    EventFragment.this.data = resp.data;
                    // An empty result shows the empty view and leaves loaded unchanged, so a first
                    // load that returns nothing still shows the loading indicator next time.
                    if (EventFragment.this.data.size() > 0) {
                        v.findViewById(R.id.empty).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        EventFragment.this.recyclerView.setAdapter(new TimelineEventRecyclerView(activity, EventFragment.this.data));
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
    }

    public void getCategories() {
        if(AppStatus.getInstance(activity).isOnline()) {
            activity.methods.eventCategories().enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse resp) {
                    // The filter button is shown only when categories exist; the saved selection
                    // is restored against this fresh list before setData, so the first load
                    // already uses it.
                    if (resp.data.size() > 0) {
                        v.findViewById(R.id.filter).setVisibility(View.VISIBLE);
                        categories = resp.data;
                        filterCategories.setFromSharedPref(activity, categories);
                    }
                    setData();
                }

                @Override
                public void onFailure(int idError, String error) {
                    // The events still load on failure, using whatever the filter currently holds.
                    setData();
                }
            });
        }
    }

    public void setIdCategory(int selected){

    }

    /**
     * Adds one switch row to parent with its description hidden.
     */
    public void addSwitchCategory(LinearLayout parent, String text, CompoundButton.OnCheckedChangeListener listener, Boolean checked){
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated with no parent, so the row's root layout parameters are not applied until it is
        // added below.
        View view = inflater.inflate(R.layout.item_notification_switch, null);
        ((TextView)view.findViewById(R.id.title)).setText(text);
        ((TextView)view.findViewById(R.id.title)).setTextSize(12);
        view.findViewById(R.id.description).setVisibility(View.GONE);
        ((Switch)view.findViewById(R.id.button)).setChecked(checked);
        ((Switch)view.findViewById(R.id.button)).setOnCheckedChangeListener(listener);
        parent.addView(view);
    }
}
