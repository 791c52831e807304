/*
 * Loads the partner list when the view is created and shows it in a ListView through
 * PartnersAdapter. It inflates the weather tab layout and uses that layout's list view, and there
 * is no refresh, so the list changes only when the view is created again.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.PartnersAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PartnersFragment extends Fragment {

    private BaseActivity activity;
    private View v;

    private List<Item> data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view with id list is looked up inside this layout.
        v = inflater.inflate(R.layout.fragment_tab_weather, container, false);
        activity = (BaseActivity) getActivity();

        setData();

        return v;
    }

    /**
     * When offline nothing happens; otherwise the loading dialog is shown on every call, with no
     * first-load check.
     */
    public void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            Call<ItemListResponse> call = activity.methods.partners();
            activity.loading.show();
            call.enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    data = response.data;
                    if (data.size() > 0) {
                        // A new adapter is set on each successful load, replacing any earlier one.
                        ListView listView = v.findViewById(R.id.list);
                        PartnersAdapter partnersAdapter = new PartnersAdapter(activity, data);
                        listView.setAdapter(partnersAdapter);
                    } else {
                        // An empty result only hides the list; no empty-state view is shown.
                        v.findViewById(R.id.list).setVisibility(View.GONE);
                    }
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String message) {
                    // The alert is skipped once the fragment is detached, because getString needs
                    // it attached; the dialog is still hidden.
                    if (isAdded()) activity.alert(message, getString(R.string.error));
                    activity.hideLoading();
                }
            });
        }
    }
}
