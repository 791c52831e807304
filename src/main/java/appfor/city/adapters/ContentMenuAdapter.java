/*
 * Shows one level of the content menu tree. It replaces its own list when the user taps an entry
 * that has children. Every time it goes one level deeper, it records the previous and the new
 * level on the owning ContentFragment. Entries without children act on their type: a "link" opens
 * its URL in a viewer, a "page" opens DetailActivity for the content module, and any other type
 * does nothing.
 */
package appfor.city.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.classes.objects.ContentItem;
import appfor.city.demo.R;
import appfor.city.fragments.ContentFragment;

import java.util.List;

/**
 * One level of the content menu. An entry with children opens the next level in the same list
 * (the fragment's prev/current follow it); a "page" opens its detail and a "link" the browser.
 */
public class ContentMenuAdapter extends BaseAdapter {

    private final BaseActivity mContext;
    private final ContentFragment fragment;
    /**
     * Not final, because updateData swaps in the list of the next level.
     */
    private List<ContentItem> data;

    public ContentMenuAdapter(BaseActivity mContext, List<ContentItem> data, ContentFragment fragment) {
        this.mContext = mContext;
        this.data = data;
        this.fragment = fragment;
    }

    /**
     * Replaces the whole list and redraws it. It is called on each drill-down, and may also be
     * called by the fragment.
     */
    public void updateData(List<ContentItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContentItem item = getItem(position);

        // A new row is inflated on every call and convertView is not reused, so no state is
        // carried over from a recycled row.
        convertView = mContext.getLayoutInflater().inflate(R.layout.item_content_menu, parent, false);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        // The arrow marks entries that open a deeper level.
        convertView.findViewById(R.id.arrow).setVisibility(item.childs.size() > 0 ? View.VISIBLE : View.GONE);

        mContext.setTouchListener(convertView);
        convertView.setOnClickListener(v -> {
            if (item.childs.size() > 0) {
                // prev is set to current before current is replaced. Only a single previous level
                // is recorded, and each drill-down overwrites it.
                fragment.prev = fragment.current;
                fragment.current = item.childs;
                updateData(item.childs);
            } else if (item.type.equals("link")) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
            } else if (item.type.equals("page")) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("id", item.id);
                intent.putExtra("method", "app_menu_module_content");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
