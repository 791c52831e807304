/*
 * Displays one Item's points as pages of a ViewPager, one PointPageFragment per point. The Item
 * arrives as a JSON string in the "Item" extra and the starting page index in "position". Before
 * wiring the adapter, the activity applies the theme, the partner colors cached as JSON under
 * "partner", and the item's title. Each page fragment receives the whole item plus its own index.
 */
package appfor.city.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.Helper;
import appfor.city.classes.LocaleHelper;
import appfor.city.classes.SharedData;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;
import appfor.city.fragments.PointPageFragment;

import com.google.gson.Gson;

import java.util.List;

/**
 * Shows the points of an item in a swipeable pager.
 */
public class PointDetailActivity extends FragmentActivity {
    private ViewPager mViewPager;
    private static final String ISLOCKED_ARG = "isLocked";
    // Data
    private Item data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        new ThemeSwitcher(this).setCurrentTheme();
        // Partner colors are applied only when a partner JSON string was cached; otherwise the
        // default styling stays.
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(this,"partner",""))){
            Partner par = new Gson().fromJson(SharedData.getFromPrefString(this,"partner",""),Partner.class);
            Helper.setColors(par,this);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        Intent intent = getIntent();
        // Defaults to the first page when no position extra is given; ViewPager.setCurrentItem
        // below clamps an out-of-range index into the adapter's range.
        int position = intent.getIntExtra("position", 0);
        // Get Data
        String itemStr = intent.getStringExtra("Item");
        data = new Gson().fromJson(itemStr,Item.class);
        ((TextView)findViewById(R.id.back_title)).setText(data.title);
        // The adapter takes its page count from data.points, while each page is built from the
        // whole data item and its index.
        PointPagerAdapter pagerAdapter = new PointPagerAdapter(data.points,getSupportFragmentManager(),this);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(position);
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);

        }
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /* Pager adapter with one page per point of the item. */
    public class PointPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final Context context;

        /**
         * Page count is fixed from points.size() at construction, so later changes to the list are
         * not reflected.
         */
        private final Integer pages;

        public PointPagerAdapter(List<Item> points,FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.pages = points.size();
        }


        @Override
        public Fragment getItem(int pos) {
            // Positions arrive from 0 to pages-1, so the modulo leaves them unchanged; for
            // example, with 3 points, position 2 stays 2.
            pos %= pages;

            return PointPageFragment.newInstance(context, data, pos);
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * Helper for whether the ViewPager has been initialized.
     */
    private boolean isViewPagerActive() {
        return (mViewPager != null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
        }

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it, so
        // resources resolve through the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
