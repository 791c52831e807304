/*
 * Shows events as a vertical timeline in a RecyclerView. The timeline library computes each row's
 * view type from its position and the item count. The holder's TimelineView is initialised with
 * that type, so the line drawn depends on where the row sits in the list. Binding sets the date
 * and the HTML title, plus a description shown only when it differs from the title. It also
 * handles an optional image and sets a tap that opens the event detail.
 */
package appfor.city.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Item;
import appfor.city.demo.R;

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TimelineEventRecyclerView extends RecyclerView.Adapter<TimelineEventRecyclerView.TimeLineViewHolder> {

    private final BaseActivity context;

    private final List<Item> data;

    public TimelineEventRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Computed from the position and the total count, so the type can differ for the first and
        // last rows and for a one-item list.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params from the XML are not applied at
        // inflate time.
        View mView = View.inflate(parent.getContext(), R.layout.item_timeline_event, null);
        return new TimeLineViewHolder(mView, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        final Item item = data.get(position);

        holder.date.setText(item.getDate());

        holder.message.setText(Helper.fromHtml(item.title));

        // The description is stripped of HTML and left out when that text equals the title, so a
        // description that only repeats the title shows as empty.
        String desc = "";
        if(!item.title.contentEquals(Helper.stripHtml(item.description))){
            desc += Helper.stripHtml(item.description);
        }
        holder.description.setText(Helper.fromHtml(desc));

        if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            holder.message.setTextColor(context.getColor(R.color.white));
        }


        // Visibility is set in both branches so that a recycled holder does not keep an image from
        // an earlier event.
        if(item.title_image){
            holder.image.setVisibility(View.VISIBLE);
            context.imageLoader.load(item.portal_image_ratio, holder.image, null, true, 10);
        }else{
            holder.image.setVisibility(View.GONE);
        }


        holder.block.setOnClickListener(view -> {
            Helper.setItemDetail("app_menu_module_event", context, item);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public final TimelineView mTimelineView;
        public final TextView date;
        public final TextView message;
        public final TextView description;
        public final LinearLayout block;
        public final ImageView image;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            mTimelineView = (TimelineView) itemView.findViewById(R.id.timeline);
            date = itemView.findViewById(R.id.text_timeline_date);
            message = itemView.findViewById(R.id.text_timeline_title);
            description = itemView.findViewById(R.id.text_timeline_description);
            block = itemView.findViewById(R.id.block);
            image = itemView.findViewById(R.id.image);

            // Runs once per holder. Since holders are created per view type, each keeps the line
            // style of the type it was made for.
            mTimelineView.initLine(viewType);
        }
    }

}
