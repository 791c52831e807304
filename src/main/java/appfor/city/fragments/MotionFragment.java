/*
 * Lists motions in a RecyclerView, loading on view creation and again on each swipe refresh, with
 * a button that opens MotionAddActivity. setData sends one request with fixed arguments and, when
 * the result is not empty, sets a new MotionRecyclerView over it. An empty result instead shows
 * the empty view and hides the list.
 */
package appfor.city.fragments;

import android.content.Intent;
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
import appfor.city.activities.MotionAddActivity;
import appfor.city.adapters.MotionRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

public class MotionFragment extends Fragment {

    private BaseActivity activity;
    private View v;

    private RecyclerView recyclerView;

    /**
     * Holds the latest response list, which the new adapter is built over.
     */
    private List<Item> data = new ArrayList<>();

    /**
     * True after the first non-empty response; until then each load shows the loading dialog.
     */
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_motion, container, false);
        activity = (BaseActivity) getActivity();

        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        v.findViewById(R.id.add_motion).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MotionAddActivity.class);
            startActivity(intent);
        });

        // The first load starts before the swipe listener is set, so the view is filled without
        // any user action.
        setData();

        final SwipeRefreshLayout swipeContainer = v.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(() -> {
            setData();
            new Handler().postDelayed(() -> swipeContainer.setRefreshing(false), 1000);
        });

        return v;
    }

    /**
     * When offline the method returns without changing any view.
     */
    private void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            if (!loaded) {
                activity.loading.show();
            }

            // One request with fixed arguments; no further pages are requested.
            activity.methods.motions(50, 0).enqueue(new CustomCallback<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse response) {
                    data = response.data;
                    if (data.size() > 0) {
                        v.findViewById(R.id.empty).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter replaces the one shown before instead of updating it.
                        recyclerView.setAdapter(new MotionRecyclerView(activity, data));
                        loaded = true;
                    } else {
                        v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        // Hidden here until a later response has items.
                        recyclerView.setVisibility(View.GONE);
                    }
                    activity.hideLoading();
                }

                @Override
                public void onFailure(int code, String message) {
                    // The alert needs an attached fragment for getString; the dialog is hidden in
                    // either case.
                    if (isAdded()) activity.alert(message, getString(R.string.error));
                    activity.hideLoading();
                }
            });
        }
    }
}
