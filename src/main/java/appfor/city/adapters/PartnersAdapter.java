/*
 * Supplies a list-style view with one row per partner Item. Each row shows the item's title and
 * image and opens its link in a browser when tapped. getView inflates a new row on every call
 * instead of reusing convertView.
 */
package appfor.city.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import java.util.List;

public class PartnersAdapter extends BaseAdapter {

    private final BaseActivity mContext;
    private final List<Item> data;

    public PartnersAdapter(BaseActivity mContext, List<Item> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Item getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = getItem(position);

        convertView = mContext.getLayoutInflater().inflate(R.layout.item_partner, null);
        ImageView imageView = convertView.findViewById(R.id.image);
        TextView title = convertView.findViewById(R.id.title);

        title.setText(item.title);

        mContext.imageLoader.load(item.portal_image_ratio, imageView, null, false, 10);

        if(new ThemeSwitcher(mContext).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            title.setTextColor(mContext.getColor(R.color.white));
        }

        // Tries Chrome first. If no activity in that package matches, the package restriction is
        // cleared and the system picks any handler for the link.
        convertView.setOnClickListener(v -> {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.android.chrome");
            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException e) {
                i.setPackage(null);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }
}
