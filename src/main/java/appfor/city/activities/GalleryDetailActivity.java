/*
 * Shows one gallery's images full screen in a swipeable pager. The intent's "Object" extra holds
 * an Item as Gson JSON; its gallery_portal images are copied into items, and each page is a
 * GalleryPageFragment for one image. The pager opens at the "defaultPosition" extra. Saved partner
 * colours are applied when the "partner" preference is non-empty.
 */
package appfor.city.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;
import appfor.city.fragments.GalleryPageFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GalleryDetailActivity extends FragmentActivity {
    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    /**
     * Filled once in onCreate and handed to the pager adapter, which keeps the same list.
     */
    public final List<Gallery> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);

        // The stored partner JSON is parsed only when the preference is non-empty.
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(this, "partner", ""))) {
            Helper.setColorContext(new Gson().fromJson(SharedData.getFromPrefString(this, "partner", ""), Partner.class), this);
        }

        mViewPager = findViewById(R.id.viewpager);
        Intent intent = getIntent();
        // GalleryGridDetailActivity puts the Gson form of its whole Item here; only its
        // gallery_portal list is used.
        String json = intent.getStringExtra("Object");
        Item item = new Gson().fromJson(json, Item.class);
        items.addAll(item.gallery_portal);
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(items, getSupportFragmentManager(), this);
        mViewPager.setAdapter(pagerAdapter);

        // Set after the adapter so the position refers to its pages; without the extra, the pager
        // opens on the first image.
        mViewPager.setCurrentItem(intent.getIntExtra("defaultPosition", 0));

        boolean isLocked = false;

        if (savedInstanceState != null) {
            isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
        }

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean isViewPagerActive() {
        return mViewPager != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Serves one GalleryPageFragment per image, with the page count fixed when the adapter is
     * built.
     */
    public static class GalleryPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private final Context context;
        private List<Gallery> itemList;
        /**
         * Image count captured at construction; later changes to the list do not change getCount.
         */
        private final Integer pages;

        public GalleryPagerAdapter(List<Gallery> itemList, FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.itemList = itemList;
            this.context = context;
            pages = itemList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions stay below pages because getCount returns pages, so the modulo leaves them
            // as they are; for example, with 5 images position 3 stays 3. An empty list gives a
            // count of 0, so no page is requested.
            int newPosition = position % pages;
            return GalleryPageFragment.newInstance(context, itemList.get(newPosition));
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
