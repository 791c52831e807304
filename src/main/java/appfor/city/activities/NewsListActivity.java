/*
 * Hosts a NewsFragment for one news category, taken from the "id" extra, with 1 used when the
 * extra is absent.
 */
package appfor.city.activities;

import android.os.Bundle;

import appfor.city.demo.R;
import appfor.city.fragments.NewsFragment;

public class NewsListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list_activity);
        NewsFragment fragment = new NewsFragment();
        fragment.setIdCategory(getIntent().getIntExtra("id", 1));

        // replace swaps whatever fragment_container holds for this fragment; commit runs the
        // transaction asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
    }
}
