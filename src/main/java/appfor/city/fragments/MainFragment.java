/*
 * Builds the home tab from one main-screen request: a featured block of up to three items, a row
 * of events and a list of news, plus footer links and images and colours taken from the partner
 * settings. onCreateView inflates the layout into v, calls setData once and only then sets
 * isCreated, so the loading dialog appears on the first load only and swipe refreshes skip it.
 * setData starts the request and, while it runs, wires the motivation image and the footer. The
 * success callback hands each list to generateTop, generateEvents and generateNews, which write
 * into children of v and either hide or rebuild their section, so a refresh replaces content
 * rather than adding to it.
 */
package appfor.city.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.MainScreenResponse;
import appfor.city.demo.R;

import java.util.List;
import java.util.Objects;

public class MainFragment extends Fragment {

    /**
     * Host activity cast to BaseActivity; it supplies the API methods, the loading dialog, the
     * partner settings and the image loader that every method here uses.
     */
    BaseActivity activity;
    /**
     * Root of the inflated layout; the callbacks and generators find their views through it, so it
     * must be set before setData runs.
     */
    View v;

    /**
     * Read by setData to decide whether to show the loading dialog; it only becomes true after the
     * first setData call has returned.
     */
    Boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_main, container, false);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) getActivity();

        // Runs while isCreated is still false, so this first load shows the loading dialog;
        // setData returns before the response arrives, and the flag is set right after.
        setData();
        isCreated = true;

        final SwipeRefreshLayout swipeContainer = v.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(() -> {
            setData();
            // The spinner stops after a fixed 1000 ms whether or not the request has finished; the
            // content updates whenever the response arrives.
            new Handler().postDelayed(() -> swipeContainer.setRefreshing(false), 1000);
        });

        Helper.setNotificationBanner(activity, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is applied again on every resume, not only when the view is created.
        Helper.setNotificationBanner(activity, v);
    }

    /**
     * Starts the main-screen request and sets up the parts that need no response (motivation
     * image, rate and website links, footer colour). The request is asynchronous, so these lines
     * run before the sections are built.
     */
    public void setData() {
        if (!isCreated) {
            activity.loading.show();
        }

        activity.methods.mainScreen().enqueue(new CustomCallback<MainScreenResponse>() {
            @Override
            public void onSuccess(MainScreenResponse response) {
                // response.data and its three lists must be non-null, because each generator calls
                // size() on its list straight away.
                generateTop(response.data.top);
                generateEvents(response.data.events);
                generateNews(response.data.news);

                // The content container is made visible only after all three sections have been
                // built from the response.
                v.findViewById(R.id.content).setVisibility(View.VISIBLE);
                activity.hideLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                // getString needs the fragment to be attached, so the alert is skipped once it is
                // detached; the loading dialog is hidden in either case.
                if (isAdded()) activity.alert(message, getString(R.string.error));
                activity.hideLoading();
            }
        });

        // The motivation image appears only if the partner has a photo path, and it is clickable
        // only if a link is also set; with no path the view keeps its layout visibility.
        if (!Helper.isStringEmpty(activity.partner.getMotivationPhotoPath())) {
            activity.imageLoader.load(activity.partner.getMotivationPhotoPath(), v.findViewById(R.id.motivation), null, false, 10);
            v.findViewById(R.id.motivation).setVisibility(View.VISIBLE);

            if (!Helper.isStringEmpty(activity.partner.partner_motivation_photo_link)) {
                v.findViewById(R.id.motivation).setOnClickListener(v -> activity.partner.moveMotivationPhotoLink(activity));
            }
        }

        v.findViewById(R.id.rate).setOnClickListener(v -> Helper.rateApp(activity));

        v.findViewById(R.id.www).setOnClickListener(v -> {
            String url = activity.partner.partner_website_link;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        v.findViewById(R.id.copyright).setOnClickListener(view -> {
            String url = "https://www.vendor.example/";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        View footer = v.findViewById(R.id.footer);
        // The footer lookup can return null, so it is checked first. Color.parseColor throws
        // IllegalArgumentException if the partner colour string is not a colour it can parse.
        if (footer != null && !Helper.isStringEmpty(activity.partner.partner_primary_color)) {
            footer.setBackgroundColor(Color.parseColor(activity.partner.partner_primary_color));
        }
    }

    /**
     * Fills the featured block from at most the first three items; any items after the third are
     * ignored. An empty list hides the whole block and returns; otherwise the first item always
     * fills slot 1, and slots 2 and 3 are shown or hidden depending on the list size. For example,
     * two items show slots 1 and 2 and hide slot 3.
     */
    private void generateTop(List<Item> tops) {
        if (tops.size() == 0) {
            v.findViewById(R.id.main_top).setVisibility(View.GONE);
            return;
        }
        v.findViewById(R.id.main_top).setVisibility(View.VISIBLE);

        Item top1 = tops.get(0);
        // The portal image is loaded only when title_image is set; otherwise load gets null for
        // the same view.
        if (top1.title_image) {
            activity.imageLoader.load(top1.portal_image_ratio, v.findViewById(R.id.top_1_image), null, false, 10);
        } else {
            activity.imageLoader.load(null, v.findViewById(R.id.top_1_image), null, false, 10);
        }
        ((TextView) v.findViewById(R.id.top_1_title)).setText(top1.title);
        // Only the first item gets gallery and document tags, and they use the news module key for
        // its detail screen.
        top1.setTags(v.findViewById(R.id.gallery_tag), v.findViewById(R.id.gallery_text), v.findViewById(R.id.document_tag), "app_menu_module_news", activity);
        v.findViewById(R.id.item_top1).setOnClickListener(v -> Helper.setItemDetail("app_menu_module_news", activity, top1));

        // Slots 2 and 3 are hidden when missing and shown again when a later refresh has them.
        if (tops.size() > 1) {
            Item top2 = tops.get(1);
            v.findViewById(R.id.top2).setVisibility(View.VISIBLE);
            if (top2.title_image) {
                activity.imageLoader.load(top2.portal_image_ratio, v.findViewById(R.id.top_2_image), null, true, 10);
            } else {
                activity.imageLoader.load(null, v.findViewById(R.id.top_2_image), null, true, 10);
            }
            ((TextView) v.findViewById(R.id.top_2_title)).setText(top2.title);
            v.findViewById(R.id.top2).setOnClickListener(v -> Helper.setItemDetail("app_menu_module_news", activity, top2));
        } else {
            v.findViewById(R.id.top2).setVisibility(View.GONE);
        }

        if (tops.size() > 2) {
            Item top3 = tops.get(2);
            v.findViewById(R.id.top3).setVisibility(View.VISIBLE);
            if (top3.title_image) {
                activity.imageLoader.load(top3.portal_image_ratio, v.findViewById(R.id.top_3_image), null, true, 10);
            } else {
                activity.imageLoader.load(null, v.findViewById(R.id.top_3_image), null, true, 10);
            }
            ((TextView) v.findViewById(R.id.top_3_title)).setText(top3.title);
            v.findViewById(R.id.top3).setOnClickListener(v -> Helper.setItemDetail("app_menu_module_news", activity, top3));
        } else {
            v.findViewById(R.id.top3).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the events row. Each event gets a wrapper LinearLayout with width 0 and a weight,
     * so the wrappers share the row width. For 3 events each wrapper gets 0.33, and the margins
     * (10 dp right on the first, both sides on the middle, left on the last) leave a 20 dp gap
     * between cards. For 2 events each gets 0.5 with the same 20 dp gap. Any other count gives
     * weight 1 and no margins, so 4 events split the row evenly with no gaps.
     */
    private void generateEvents(List<Item> events) {
        if (events.size() == 0) {
            v.findViewById(R.id.main_events).setVisibility(View.GONE);
            return;
        }
        v.findViewById(R.id.main_events).setVisibility(View.VISIBLE);

        LinearLayout listingLayout = v.findViewById(R.id.events);
        // Clears the cards from an earlier refresh so they are not shown twice.
        listingLayout.removeAllViews();

        float weight = 1F;
        if (events.size() == 3) weight = 0.33F;
        if (events.size() == 2) weight = 0.5F;

        // 1-based position of the current card, used only to choose its margins.
        int index = 1;
        for (Item event : events) {
            LinearLayout linearLayout = new LinearLayout(activity);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (events.size() == 3) {
                if (index == 1) lp.rightMargin = Helper.dpToPx(10);
                if (index == 3) lp.leftMargin = Helper.dpToPx(10);
                if (index == 2) {
                    lp.leftMargin = Helper.dpToPx(10);
                    lp.rightMargin = Helper.dpToPx(10);
                }
            } else if (events.size() == 2) {
                if (index == 1) lp.rightMargin = Helper.dpToPx(10);
                if (index == 2) lp.leftMargin = Helper.dpToPx(10);
            }

            lp.weight = weight;

            linearLayout.setLayoutParams(lp);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // requireNonNull throws NullPointerException if the activity returns no inflater
            // service.
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            // Inflated with no parent, so the wrapper LinearLayout built above supplies the card's
            // layout parameters.
            View listingMain = inflater.inflate(R.layout.item_main_event, null);

            ImageView image = listingMain.findViewById(R.id.image);

            TextView title = listingMain.findViewById(R.id.title);
            TextView date = listingMain.findViewById(R.id.date);

            date.setText(event.getDate());
            title.setText(event.title);

            if (event.title_image) {
                activity.imageLoader.load(event.portal_image_ratio, image, null, true, 5);
            } else {
                activity.imageLoader.load(null, image, null, true, 5);
            }
            // Opens the event detail using the event module key, unlike the news items.
            listingMain.setOnClickListener(view -> Helper.setItemDetail("app_menu_module_event", activity, event));

            linearLayout.addView(listingMain);
            listingLayout.addView(linearLayout);

            index++;
        }
    }

    /**
     * Rebuilds the news list from scratch on each call; an empty list hides the section until a
     * later refresh has news.
     */
    private void generateNews(List<Item> allNews) {
        if (allNews.size() == 0) {
            v.findViewById(R.id.main_news).setVisibility(View.GONE);
            return;
        }
        v.findViewById(R.id.main_news).setVisibility(View.VISIBLE);

        LinearLayout listingLayout = v.findViewById(R.id.news);
        listingLayout.removeAllViews();

        // One item_general row is inflated per news item and added to the list in response order.
        for (Item news : allNews) {
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View listingMain = inflater.inflate(R.layout.item_general, null);

            ImageView image = listingMain.findViewById(R.id.image);
            TextView title = listingMain.findViewById(R.id.title);
            TextView description = listingMain.findViewById(R.id.description);

            description.setText(news.short_description);
            title.setText(news.title);

            // The theme preference is read again for each item. White text is set only when the
            // stored preference is exactly MODE_NIGHT_YES, so other modes keep the layout's own
            // colours.
            if (new ThemeSwitcher(activity).getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
                title.setTextColor(activity.getColor(R.color.white));
                description.setTextColor(activity.getColor(R.color.white));
            }

            if (news.title_image) {
                activity.imageLoader.load(news.portal_image_ratio, image, null, true, 10);
            } else {
                activity.imageLoader.load(null, image, null, true, 10);
            }

            // The tag views are looked up inside this row, so each news item gets its own tags.
            news.setTags(listingMain.findViewById(R.id.gallery_tag), listingMain.findViewById(R.id.gallery_text), listingMain.findViewById(R.id.document_tag), "app_menu_module_news", activity);

            listingMain.setOnClickListener(v -> Helper.setItemDetail("app_menu_module_news", activity, news));

            listingLayout.addView(listingMain);
        }
    }
}
