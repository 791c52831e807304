/*
 * Shows publishing items as an endlessly scrolling list, filtered by user-chosen categories.
 * onCreateView asks for the categories first, and both outcomes of that request trigger the first
 * page load. Scrolling to the end asks for the next page of PER_PAGE items at offset currentPage *
 * PER_PAGE. A confirmed filter or a swipe refresh resets paging and reloads from page 0. The
 * fields currentPage, isLoading, isLastPage and data are shared between the scroll listener and
 * the network callbacks, which keep them consistent.
 */
package appfor.city.fragments;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.PublishingRecyclerAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.FilterEventCategory;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PublishingFragment extends Fragment {

  /**
   * Both the page size and the offset step: currentPage 2 requests 50 items from offset 100.
   */
  private static final int PER_PAGE = 50;
  private BaseActivity activity;
  private PublishingRecyclerAdapter adapter;
  private View rootView;
  /**
   * Holds every page loaded so far; setFilter replaces it with a fresh list rather than clearing
   * the one the adapter holds.
   */
  private List<Item> data = new ArrayList<>();
  /**
   * After the first non-empty page, later loads run without the loading dialog.
   */
  private boolean loaded = false;
  private List<Item>                     categories       = new ArrayList<>();
  /**
   * The selected categories, persisted under this preference key and sent as ids with each page
   * request.
   */
  private final FilterEventCategory filterCategories = new FilterEventCategory("filter_publishing_category");
  /**
   * Blocks the scroll listener from firing a second request while one is in flight.
   */
  private       boolean                    isLoading        = false;
  private int currentPage = 0;
  /**
   * Set when a page comes back empty; it stops further scroll loads until setFilter resets it.
   */
  private boolean isLastPage = false;

  @SuppressLint("ResourceType")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  public void setIdCategory(int id) {
  }

  @SuppressLint("ResourceType")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_tab_publishing, container, false);
    activity = (BaseActivity) getActivity();

    RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);

    list.setLayoutManager(new LinearLayoutManager(activity));

    // The first data load starts from this request's callbacks, not here.
    getCategories();

    // The switches are rebuilt from categories on every open; removeAllViews keeps them from
    // piling up.
    rootView.findViewById(R.id.filter).setOnClickListener(clickView -> {
        rootView.findViewById(R.id.category_settings).setVisibility(View.VISIBLE);

        LinearLayout switches = rootView.findViewById(R.id.switchesCategory);
        switches.removeAllViews();

          for (Item item : categories) {
            addSwitchCategory(
                switches,
                item.title,
                (button, isChecked) -> {
                  if (isChecked) {
                    // Toggles edit the selection in memory only; nothing is saved or reloaded
                    // until the confirm button.
                    filterCategories.selectedCategories.add(item);
                  } else {
                    filterCategories.removeCategory(item);
                  }
                },
              filterCategories.isItemCategorySelected(item)
            );
          }
        }
    );

    // Confirming hides the panel, then saves the selection and reloads from page 0.
    rootView.findViewById(R.id.filter_success_button).setOnClickListener(clickView -> {
        rootView.findViewById(R.id.category_settings).setVisibility(View.GONE);

        setFilter();
      }
    );

    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

    swipeRefreshLayout.setOnRefreshListener(() -> {
      // reloads from the first page, as a filter change does
      setFilter();
      // The spinner is cleared after a fixed second, whether or not the reload has finished.
      new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
    });

    adapter = new PublishingRecyclerAdapter(activity);
    list.setAdapter(adapter);

    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int visibleItemCount = linearLayoutManager.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

        // load the next page once the end of the list is reached
        if (!isLoading && !isLastPage) {
          // With 50 items loaded, first visible index 45 and 5 rows visible, 45 + 5 >= 50 loads
          // the next page. The PER_PAGE minimum skips paging when the first page was already
          // short. findFirstVisibleItemPosition gives -1 when nothing is laid out, which the >= 0
          // check excludes.
          if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PER_PAGE) {
            currentPage++;
            setData();
          }
        }
      }
    });

    return rootView;
  }

  /**
   * Saves before requesting, so the stored filter and the shown list stay in step.
   */
  private void setFilter() {
    filterCategories.save(activity);
    currentPage = 0;
    isLastPage = false;
    this.data = new ArrayList<>();

    setData();
  }

  private void setData() {
    // Offline, nothing is requested and isLoading stays false.
    if (AppStatus.getInstance(activity).isOnline()) {
      isLoading = true;

      if (!loaded) {
        activity.loading.show();
      }

      // Arguments are the limit, the offset and the ids of the selected categories.
      activity.methods.publishing(PER_PAGE, currentPage * PER_PAGE, filterCategories.getCategoriesId())
            .enqueue(new CustomCallback<ItemListResponse>() {
              @Override
              public void onSuccess(ItemListResponse response) {

                // New items are appended, so pages accumulate in request order.
                data.addAll(response.data);

                // A non-empty page hides the empty notice and hands the grown list to the adapter.
                if (response.data.size() > 0) {
                  rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                  adapter.setData(data);
                  loaded = true;
                } else {
                  // The adapter still gets the list, so a reset filter with no results shows an
                  // empty list instead of stale items; the notice shows only when nothing at all
                  // is loaded.
                  isLastPage = true;
                  // a filter without items empties the list
                  adapter.setData(data);
                  rootView.findViewById(R.id.empty).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                }

                isLoading = false;
                activity.hideLoading();
              }

              @Override
              public void onFailure(int code, String errorMessage) {
                // getString needs an attached fragment, so the alert is skipped after detach while
                // the loading dialog is still hidden.
                if (isAdded()) activity.alert(errorMessage, getString(R.string.error));
                activity.hideLoading();
                isLoading = false;
                // the failed page is asked for again on the next scroll
                if (currentPage > 0) currentPage--;
              }
            });
    }
  }

  /**
   * The filter button appears only when categories exist, and the saved selection is restored
   * against the fetched list. Success and failure alike go on to load data; offline, nothing
   * happens.
   */
  public void getCategories() {
    if (AppStatus.getInstance(activity).isOnline()) {
      activity.methods.publishingCategories().enqueue(new CustomCallback<ItemListResponse>() {
        @Override
        public void onSuccess(ItemListResponse response) {
          if (response.data.size() > 0) {
            rootView.findViewById(R.id.filter).setVisibility(View.VISIBLE);
            categories = response.data;
            filterCategories.setFromSharedPref(activity, categories);
          }
          setData();
        }

        @Override
        public void onFailure(int code, String errorMessage) {
          setData();
        }
      });
    }
  }

  /**
   * Checked is set before the listener is attached, so restoring the initial state does not fire
   * the action.
   */
  public void addSwitchCategory(LinearLayout parent, String title, CompoundButton.OnCheckedChangeListener
      action, Boolean checked) {
    LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

    // Inflated without a parent; parent.addView attaches it afterwards.
    View     view    = inflater.inflate(R.layout.item_notification_switch, null);

    ((TextView) view.findViewById(R.id.title)).setText(title);
    ((TextView) view.findViewById(R.id.title)).setTextSize(12);
    view.findViewById(R.id.description).setVisibility(View.GONE);

    ((Switch) view.findViewById(R.id.button)).setChecked(checked);
    ((Switch) view.findViewById(R.id.button)).setOnCheckedChangeListener(action);

    parent.addView(view);
  }
}
