/*
 * Binds a fixed list of motion items into RecyclerView rows that all use the general item layout.
 * Each row shows the item's status as an upper-case label in the gallery tag, along with its
 * image, title and description. A tap hands the item to Helper.setItemDetail under the motion
 * module key.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.neopixl.pixlui.components.textview.TextView;

import java.util.List;

public class MotionRecyclerView extends RecyclerView.Adapter<MotionRecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference and never reassigned. The adapter makes no notify calls, so whoever
     * changes this list must announce the change.
     */
    private final List<Item> data;
    private final BaseActivity context;

    public MotionRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_general, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Item item = data.get(position);

        // Made visible on every bind, so the status label always shows; item.status must be
        // non-null for toUpperCase to succeed.
        holder.getGallery().setVisibility(View.VISIBLE);
        holder.getGalleryText().setText(item.status.toUpperCase());

        // Passes the partner's default motion image prefix as the third argument to the activity's
        // image loader, alongside the item's image.
        context.imageLoader.load(item.portal_image, holder.getImage(), context.partner.mo_prefix.prefix_default_image_motion, true, 10);

        holder.getTitle().setText(item.title);
        holder.getDescription().setText(item.description);

        // White text for the dark theme. Other themes keep the layout colors, unless a
        // recycled holder was already turned white.
        if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            holder.getTitle().setTextColor(context.getColor(R.color.white));
            holder.getDescription().setTextColor(context.getColor(R.color.white));
        }

        // Set on every bind so that a recycled holder's listener points at the current item, not
        // an earlier one.
        holder.getItemBlock().setOnClickListener(view -> {
            Helper.setItemDetail("app_menu_module_motion", context, item);
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the general layout's views by id so that binding does no repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final  TextView description;
        private final LinearLayout gallery;
        private final TextView gallery_text;
        private final LinearLayout item;
        private final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            gallery = itemView.findViewById(R.id.gallery_tag);
            LinearLayout document = itemView.findViewById(R.id.document_tag);
            gallery_text = itemView.findViewById(R.id.gallery_text);
            item = itemView.findViewById(R.id.item);
            image = itemView.findViewById(R.id.image);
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

        public LinearLayout getItemBlock() {
            return item;
        }

        public ImageView getImage() {
            return image;
        }
    }
}
