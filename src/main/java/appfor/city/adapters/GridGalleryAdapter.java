/*
 * Fills a grid with one thumbnail per gallery image, using each image's medium-size URL. Tapping a
 * thumbnail opens GalleryDetailActivity. That screen receives the whole item as JSON and the index
 * of the tapped image as its starting position.
 */
package appfor.city.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.GalleryDetailActivity;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.google.gson.Gson;

import java.util.List;

/**
 * Thumbnail grid of a gallery (the first images of item.gallery_portal). A tap opens the full
 * gallery pager at that image.
 */
public class GridGalleryAdapter extends BaseAdapter {

    /**
     * The images shown in the grid. Positions here are passed on as the pager's start index.
     */
    private final List<Gallery> data;
    private final Item item;
    /**
     * Needed for its layout inflater and its shared imageLoader.
     */
    private final BaseActivity mContext;

    public GridGalleryAdapter(List<Gallery> data, Item item, BaseActivity mContext) {
        this.data = data;
        this.item = item;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Gallery getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated for every call; convertView is not reused.
        convertView = mContext.getLayoutInflater().inflate(R.layout.item_gallery_grid, parent, false);
        ImageView image = convertView.findViewById(R.id.image);
        mContext.imageLoader.load(getItem(position).medium, image, null, false, 0);

        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GalleryDetailActivity.class);
            // The whole item is sent as JSON, and the detail screen shows the full gallery from
            // it.
            intent.putExtra("Object", new Gson().toJson(item));
            // The tapped grid position becomes the pager's start index. For example, tapping the
            // third cell opens at index 2.
            intent.putExtra("defaultPosition", position);
            mContext.startActivity(intent);
        });

        return convertView;
    }
}
