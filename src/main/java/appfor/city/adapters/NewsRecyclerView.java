/*
 * Shows news items in a RecyclerView whose list grows in batches. appendData adds to an internal
 * list that starts empty, then redraws every row. Row 0 gets a distinct first-item layout through
 * getItemViewType and onCreateViewHolder, while later rows use the general layout. Binding fills
 * the tags and hides the image block when the item has no ratio image. It also applies night-mode
 * text colors and opens the item's detail under the news module key on tap.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.neopixl.pixlui.components.textview.TextView;

import java.util.ArrayList;
import java.util.List;

public class NewsRecyclerView extends RecyclerView.Adapter<NewsRecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Owned by the adapter and only ever grown; nothing here removes items.
     */
    private final List<Item> data = new ArrayList<>();
    private final BaseActivity context;

    public NewsRecyclerView(BaseActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends after the existing rows, so repeated calls accumulate. Example: two calls with 10
     * items each leave 20 rows. The whole list is rebound, not only the new range.
     */
    public void appendData(List<Item> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes only from position 0 (see getItemViewType) and selects the first-item
        // layout.
        return new ViewHolder(inflater.inflate(viewType == 1 ? R.layout.item_news_first : R.layout.item_general, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Item item = data.get(position);
        item.setTags(holder.getGallery(), holder.getGalleryText(), holder.getDocument(), "app_menu_module_news", context);


        // Both branches set visibility, so a recycled holder that was hidden for an imageless item
        // shows again for one with an image.
        if(Helper.isStringEmpty(item.portal_image_ratio)){
            holder.getImageBlock().setVisibility(View.GONE);
        }else{
            holder.getImageBlock().setVisibility(View.VISIBLE);
            context.imageLoader.load(item.portal_image_ratio, holder.getImage(), null, true, 10);
        }

        // White text for the dark theme only. The colors are not reset for recycled holders.
        if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            holder.getTitle().setTextColor(context.getColor(R.color.white));
            holder.getDescription().setTextColor(context.getColor(R.color.white));
        }
        holder.getTitle().setText(item.title);
        holder.getDescription().setText(item.short_description);


        holder.getItemBlock().setOnClickListener(view -> {
            Helper.setItemDetail("app_menu_module_news", context, item);
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1 and all others are type 2; with a single item, only the first
        // layout is used.
        return position == 0 ? 1 : 2;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final  TextView description;
        private final LinearLayout gallery;
        private final LinearLayout document;
        private final TextView gallery_text;
        private final LinearLayout item;
        private final ImageView image;
        /**
         * Wraps the image so the whole block can be hidden, not only the ImageView.
         */
        private final RelativeLayout imageBlock;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            gallery = itemView.findViewById(R.id.gallery_tag);
            document = itemView.findViewById(R.id.document_tag);
            gallery_text = itemView.findViewById(R.id.gallery_text);
            item = itemView.findViewById(R.id.item);
            image = itemView.findViewById(R.id.image);
            imageBlock = itemView.findViewById(R.id.imageBlock);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getDescription() {
            return description;
        }

        public TextView getGalleryText() {
            return gallery_text;
        }

        public LinearLayout getGallery() {
            return gallery;
        }

        public LinearLayout getDocument() {
            return document;
        }

        public LinearLayout getItemBlock() {
            return item;
        }

        public ImageView getImage() {
            return image;
        }

        public RelativeLayout getImageBlock() {
            return imageBlock;
        }
    }
}
