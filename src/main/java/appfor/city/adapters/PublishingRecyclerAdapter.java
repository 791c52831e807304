/*
 * Lists publishing records in a RecyclerView. Each row shows a date, an HTML title, a category, an
 * invoice total, a supplier and the ico field, with "-" in place of missing values. setData
 * replaces the list and redraws; until it is called the list is null and getItemCount reports
 * zero. Tapping a row hands the item to Helper.setItemDetail under the publishing module key.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import java.util.List;

public class PublishingRecyclerAdapter extends RecyclerView.Adapter<PublishingRecyclerAdapter.ViewHolder> {

    private List<Item> data;
    private final BaseActivity context;

    public PublishingRecyclerAdapter(BaseActivity context) {
        this.context = context;
    }

    /**
     * Stores the given list by reference and redraws every row. Passing null empties the view,
     * since getItemCount treats null as zero.
     */
    public void setData(List<Item> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the list, unattached, so the root's layout params from the XML apply.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publishing, parent, false);
        return new ViewHolder(mView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Item item = data.get(position);

        holder.date.setText(item.create_date_formatted);
        holder.message.setText(Helper.fromHtml(item.title));
        holder.category.setText(item.category_name);
        // Example: a total of 120 shows as "120 €", and an empty total shows as "-".
        holder.price.setText(!Helper.isStringEmpty(item.advertisement_invoice_total) ? item.advertisement_invoice_total + " €" : "-");
        holder.supplier.setText(!Helper.isStringEmpty(item.advertisement_invoice_supplier) ? item.advertisement_invoice_supplier : "-");
        // The literal text NULL is treated like an empty value, so both cases show "-".
        holder.ico.setText(!Helper.isStringEmpty(item.advertisement_invoice_supplier_ico) && !item.advertisement_invoice_supplier_ico.equals("NULL") ? item.advertisement_invoice_supplier_ico : "-");

        // Only night mode changes this color; other modes leave the layout's own color.
        if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            holder.message.setTextColor(context.getColor(R.color.white));
        }

        holder.block.setOnClickListener(view -> {
            Helper.setItemDetail("app_menu_module_publishing", context, item);
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView message;
        public final TextView category;
        public final TextView supplier;
        public final TextView ico;
        public final TextView price;
        public final LinearLayout block;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            date = itemView.findViewById(R.id.text_date);
            message = itemView.findViewById(R.id.text_title);
            category = itemView.findViewById(R.id.category);
            supplier = itemView.findViewById(R.id.supplier);
            ico = itemView.findViewById(R.id.ico);
            price = itemView.findViewById(R.id.price);
            block = itemView.findViewById(R.id.block);
        }
    }

}
