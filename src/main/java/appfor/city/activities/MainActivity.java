/*
 * Builds the main screen from the partner's menu. Each menu module that has a fragment becomes one
 * ViewPager page with a tab and one entry in the left drawer, and both use the same index. After
 * the tabs are built, the screen handles the push notification it may have been opened with and
 * reloads the partner. Permission results that arrive on this activity are passed on to the page
 * that is currently shown.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Menu;
import appfor.city.demo.R;
import appfor.city.fragments.CmsFragment;
import appfor.city.fragments.ContactFragment;
import appfor.city.fragments.ContentFragment;
import appfor.city.fragments.CustomContentFragment;
import appfor.city.fragments.EscFragment;
import appfor.city.fragments.EventFragment;
import appfor.city.fragments.FlashMessageFragment;
import appfor.city.fragments.MainFragment;
import appfor.city.fragments.MarketFragment;
import appfor.city.fragments.MotionFragment;
import appfor.city.fragments.NewsFragment;
import appfor.city.fragments.PartnersFragment;
import appfor.city.fragments.PublishingFragment;
import appfor.city.fragments.ReportFragment;
import appfor.city.fragments.TabListFragment;
import appfor.city.fragments.TvFragment;
import appfor.city.fragments.WeatherFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: one tab per module of partner.menu and a left drawer with the same entries. A push
 * notification opens this screen with its data in the "notification-*" extras.
 */
public class MainActivity extends BaseActivity {

    /**
     * Public, and set in onCreate before any drawer entry or tab can be used.
     */
    public DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs are built again from the partner menu; TabListFragment has no empty constructor,
        // so saved fragments are not restored (e.g. after the theme switch recreates the screen).
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // These BaseActivity helpers run right after setContentView, because they work on the
        // views of this layout.
        setNotificationButtons();
        setLoading();
        setColors();

        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.menu_button).setOnClickListener(v -> drawerLayout.openDrawer(findViewById(R.id.nav_view_left)));

        SwitchCompat themeSwitch = findViewById(R.id.theme_switch);
        // The switch starts in the current night-mode state.
        themeSwitch.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        // The listener is attached after setChecked. Otherwise the initial setChecked would fire
        // switchTheme while the screen is still being created.
        themeSwitch.setOnCheckedChangeListener((button, checked) -> new ThemeSwitcher(this).switchTheme());

        // Modules without a fragment get no tab, so the index i below is the tab index.
        final List<Menu> menus = new ArrayList<>();
        // menus and fragments are filled together, so index i refers to the same module in both
        // lists.
        final List<Fragment> fragments = new ArrayList<>();
        for (Menu menu : partner.menu) {
            Fragment fragment = createFragment(menu);
            if (fragment != null) {
                menus.add(menu);
                fragments.add(fragment);
            }
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The pager takes its pages from the prebuilt list; it does not create new fragments per
        // position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The tab title comes from the menu at the same index as the fragment.
                return menus.get(position).getName();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page and uses getPageTitle for its label.
        tabLayout.setupWithViewPager(viewPager);

        LinearLayout navigationMenuItems = findViewById(R.id.nav_menu_items);
        // Each drawer entry gets its tab index and the tab layout. The index is only valid because
        // modules without a fragment were left out of menus.
        for (int i = 0; i < menus.size(); i++)
            menus.get(i).createMenuItem(this, navigationMenuItems, i, tabLayout);

        // This runs after the tabs exist, because a notification may open an item detail on top of
        // this screen.
        showNotification();
        reloadPartner();
    }

    /**
     * Shows the text of the push notification that opened this screen and, when it names an item,
     * opens that item's detail.
     */
    private void showNotification() {
        String type = getIntent().getStringExtra("notification-type");
        String body = getIntent().getStringExtra("notification-body");
        // When the extra is absent, id defaults to 0, and the id > 0 check below then skips
        // opening a detail.
        int id = getIntent().getIntExtra("notification-id", 0);

        // A missing or whitespace-only body shows no alert. The title may be null.
        if (!Helper.isStringEmpty(body))
            alert(body, getIntent().getStringExtra("notification-title"));

        if (id > 0 && !Helper.isStringEmpty(type)) {
            Item item = new Item();
            item.id = id;
            // a push names its item as a timeline entry does (TimelineRecyclerView)
            switch (type) {
                case "news":
                    Helper.setItemDetail("app_menu_module_news", this, item);
                    break;
                case "calendar":
                    Helper.setItemDetail("app_menu_module_event", this, item);
                    break;
            }
        }
    }

    /** Permissions asked on this activity by a tab (CustomContentFragment) go back to the tab on screen. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A FragmentPagerAdapter marks only its current page as menu-visible, so only the tab on
        // screen receives the result.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment.isMenuVisible()) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * One fragment per module name of partner.menu; an unknown module gives null.
     */
    private Fragment createFragment(Menu menu) {
        // menu_id_module must not be null, because switching on a null String throws a
        // NullPointerException.
        switch (menu.menu_id_module) {
            case "app_menu_module_main":
                return new MainFragment();
            case "app_menu_module_news":
                NewsFragment newsFragment = new NewsFragment();
                // The news tab starts on the menu's default category.
                newsFragment.setIdCategory(menu.menu_id_default_category);
                return newsFragment;
            case "app_menu_module_event":
                return new EventFragment();
            case "app_menu_module_publishing":
                return new PublishingFragment();
            case "app_menu_module_market":
                return new MarketFragment();
            case "app_menu_module_motion":
                return new MotionFragment();
            case "app_menu_module_poll":
            case "app_menu_module_spot":
            case "app_menu_module_map":
            case "app_menu_module_gallery":
            case "app_menu_module_place":
            case "app_menu_module_city":
            case "app_menu_module_guide":
            case "app_menu_module_top_locality":
                // All of these list-style modules share one fragment class, which is told its
                // module and default category.
                return new TabListFragment(menu.menu_id_module, menu.menu_id_default_category);
            case "app_menu_module_content":
                return new ContentFragment();
            case "app_menu_module_timeline":
                return new FlashMessageFragment();
            case "app_menu_module_contact":
                return new ContactFragment();
            case "app_menu_module_weather":
                return new WeatherFragment();
            case "app_menu_module_partners":
                return new PartnersFragment();
            case "app_menu_module_tv":
                return new TvFragment();
            case "app_menu_module_report":
                return new ReportFragment();
            case "app_menu_module_custom_content":
                return new CustomContentFragment();
            case "app_menu_module_esc":
                return new EscFragment();
            case "app_menu_module_cms":
                CmsFragment cmsFragment = new CmsFragment();
                // A CMS tab shows the page whose id is cms_id.
                cmsFragment.setId(menu.cms_id);
                return cmsFragment;
            default:
                // Returning null leaves the module out of both the tabs and the drawer.
                return null;
        }
    }
}
