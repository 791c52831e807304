/*
 * Feeds a RecyclerView with market items, optionally headed by a grid of category tiles. setData
 * installs the items and categories. When categories exist, it inserts a blank Item at index 0 so
 * that row 0 becomes the header. getItemViewType and onBindViewHolder both test the category count
 * and position 0 to route that row to createCategories. Other rows bind an Item's image, texts and
 * tags, and open the item's detail when tapped. Category tiles open MarketCategoryActivity with
 * the category passed as JSON. setData must run before the list is laid out, because categories
 * starts null.
 */
package appfor.city.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.MarketCategoryActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.neopixl.pixlui.components.textview.TextView;

import java.util.List;
import java.util.Objects;

public class MarketRecyclerView extends RecyclerView.Adapter<MarketRecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Row source. After setData with categories, index 0 holds the blank header placeholder, so
     * getItemCount counts the header as a row.
     */
    private List<Item> data;
    private final BaseActivity context;
    /**
     * Category tiles for the header row; null until setData runs.
     */
    private List<Item> categories;

    public MarketRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the category header from getItemViewType; any other type gets the plain market
        // item layout.
        switch (viewType){
            case 1:
                return new ViewHolder(inflater.inflate(R.layout.item_market_categories, parent, false));
            default:
                return new ViewHolder(inflater.inflate(R.layout.item_market, parent, false));
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so the placeholder added below lands in the
     * caller's list. Example: 3 items and 4 categories give 4 rows, with the header first.
     */
    public void setData(List<Item> data, List<Item> categories) {
        this.data = data;
        this.categories = categories;
        if(categories.size() > 0){
            this.data.add(0, new Item());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0, and only when categories exist, is the header; every other row is type 2.
        if (categories.size() > 0 && position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position 0 with categories holds the blank placeholder, so it is drawn as the grid and
        // never read as an Item.
        if(position <= 0 && categories.size() != 0){
            createCategories(holder);
        }else{
            final Item item = data.get(position);
            // Item.setTags receives the gallery and document tag views and the gallery label to
            // fill for this item.
            item.setTags(holder.getGallery(), holder.getGalleryText(), holder.getDocument(), "app_menu_module_news", context);

            context.imageLoader.load(item.portal_image_ratio, holder.getImage(), null, true, 10);
            holder.getTitle().setText(item.title);
            holder.getDescription().setText(item.short_description);
            holder.getDate().setText(item.create_date);

            // Visibility is set in both branches because a recycled holder may arrive with the
            // category hidden from an earlier row.
            if (Helper.isStringEmpty(item.category_title)) {
                holder.getCategory().setVisibility(View.GONE);
            } else {
                holder.getCategory().setVisibility(View.VISIBLE);
                holder.getCategory().setText(item.category_title);
            }

            // The dark theme switches the text to white. Nothing resets the color for other
            // values, so a recycled holder keeps whatever color it had before.
            if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
                holder.getTitle().setTextColor(context.getColor(R.color.white));
                holder.getDescription().setTextColor(context.getColor(R.color.white));
                holder.getDate().setTextColor(context.getColor(R.color.white));
                holder.getCategory().setTextColor(context.getColor(R.color.white));
            }

            // Each bind sets a new listener, replacing the one left from the holder's previous
            // item.
            holder.getItemBlock().setOnClickListener(view -> {
                Helper.setItemDetail("app_menu_module_market", context, item);
            });
        }
    }

    /**
     * Rebuilds the header's contents inside the holder's item block as rows of two equal-width
     * cells, filled in category order from left to right.
     */
    public void createCategories(ViewHolder holder){
        if(categories.size() == 0){
            return;
        }

        // Integer division rounds down, so an odd count needs one more row. With 4 categories
        // it gives 2 rows, with 5 it gives 3.
        int rows = categories.size() / 2;
        if(categories.size() % 2 != 0){
            rows++;
        }

        Log.i("APC", "rows" + rows);

        LinearLayout itemBlock = holder.getItemBlock();
        // The holder can be rebound, so old rows are cleared first; without this the grid would be
        // appended a second time.
        itemBlock.removeAllViews();

        int categoryIndex = 0;
        for(int i = 0; i < rows; i++){
            LinearLayout row = new LinearLayout(context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            for(int column = 0; column < 2; column++){
                // Guards the second cell of the last row when the count is odd.
                if(categoryIndex < categories.size()) {
                    LinearLayout linearLayout = new LinearLayout(context);
                    // Zero width with weight 0.5 splits the row evenly between its two cells; a
                    // lone cell in the last row still takes only half.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 0.5f;
                    linearLayout.setLayoutParams(params);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    // Example: 5 categories fill the rows as (0,1), (2,3), (4), and the guard
                    // skips the last row's second cell.
                    createCategoryItem(categories.get(categoryIndex), linearLayout, categoryIndex+1);
                    categoryIndex++;

                    row.addView(linearLayout);
                }
            }
            itemBlock.addView(row);
        }
    }

    /**
     * Inflates one tile for a category into the given cell and makes a tap on it open that
     * category.
     */
    private void createCategoryItem(Item item, LinearLayout linearLayout, int i){
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        final View vi = inflater.inflate(R.layout.item_market_category, null);

        TextView category_title = vi.findViewById(R.id.title);
        category_title.setText(item.title);
        // Both colors are set here: white in night mode and black otherwise.
        if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            category_title.setTextColor(context.getColor(R.color.white));
        }else{
            category_title.setTextColor(context.getColor(R.color.black));
        }

        vi.setOnClickListener(view -> {
            Intent intent = new Intent(context, MarketCategoryActivity.class);
            // The category travels as a JSON string under the key category, built with the
            // activity's Gson instance.
            intent.putExtra("category", context.gson.toJson(item));
            context.startActivity(intent);
        });

        linearLayout.addView(vi);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One holder type serves both layouts. Ids missing from the inflated layout leave their field
     * null, and the header path uses only getItemBlock.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final  TextView description;
        private final LinearLayout gallery;
        private final LinearLayout document;
        private final TextView gallery_text;
        private final TextView date;
        private final TextView category;
        private final LinearLayout item;
        private final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            gallery = itemView.findViewById(R.id.gallery_tag);
            document = itemView.findViewById(R.id.document_tag);
            gallery_text = itemView.findViewById(R.id.gallery_text);
            date = itemView.findViewById(R.id.date);
            category = itemView.findViewById(R.id.category);
            item = itemView.findViewById(R.id.item);
            image = itemView.findViewById(R.id.image);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getDescription() {
            return description;
        }

        public TextView getDate() {
            return date;
        }

        public TextView getCategory() {
            return category;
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
    }
}
