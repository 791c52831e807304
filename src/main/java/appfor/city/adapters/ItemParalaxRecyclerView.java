/*
 * RecyclerView adapter for list modules. Each row shows an item's title and tags over a parallax
 * background image. The module name given to the constructor is used twice: for the item's tags
 * and to pick the detail screen through Helper.setItemDetail when a row is tapped.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.yayandroid.parallaxrecyclerview.ParallaxViewHolder;

import java.util.List;

/**
 * Rows of a list module (spots, places, polls, ...) over their image; method is the module, used
 * for the tags and to open the detail.
 */
public class ItemParalaxRecyclerView extends RecyclerView.Adapter<ItemParalaxRecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final BaseActivity context;
    private final List<Item> data;
    /**
     * The module name, such as "app_menu_module_spot". It decides which tags are shown and which
     * detail screen opens.
     */
    private final String method;

    public ItemParalaxRecyclerView(BaseActivity context, List<Item> data, String method) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.method = method;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_paralax, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = data.get(position);

        holder.title.setText(item.title);
        // The item sets its own gallery and document tags on the row views, based on the module.
        item.setTags(holder.gallery, holder.galleryText, holder.document, method, context);
        // The background is loaded only when the item has a non-blank image URL.
        if (!Helper.isStringEmpty(item.portal_image_ratio))
            context.imageLoader.load(item.portal_image_ratio, holder.getBackgroundImage(), null, false, 0);

        // A tap opens the detail screen that setItemDetail picks for this module.
        holder.itemView.setOnClickListener(view -> Helper.setItemDetail(method, context, item));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row views once, so binding does not search for them again.
     */
    public static class ViewHolder extends ParallaxViewHolder {
        private final TextView title;
        private final View gallery;
        private final TextView galleryText;
        private final View document;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            gallery = itemView.findViewById(R.id.gallery_tag);
            galleryText = itemView.findViewById(R.id.gallery_text);
            document = itemView.findViewById(R.id.document_tag);
        }

        @Override
        public int getParallaxImageId() {
            // Tells the parallax holder which view in item_paralax is the moving background.
            return R.id.backgroundImage;
        }
    }
}
