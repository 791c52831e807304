/*
 * Renders a timeline of entries in a RecyclerView, with each row's line style taken from the
 * timeline library by position and count. A row shows the start date and one HTML block: the title
 * in bold, followed on a new line by the stripped description when it differs from the title. Only
 * active entries that have an action id become tappable. The tap copies the action id into the
 * item's id, then opens news or calendar detail depending on the topic.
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

import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TimelineRecyclerView extends RecyclerView.Adapter<TimelineRecyclerView.TimeLineViewHolder> {


    private final BaseActivity context;
    private final List<Item> data;

    public TimelineRecyclerView(BaseActivity context, List<Item> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = View.inflate(parent.getContext(), R.layout.item_timeline, null);
        return new TimeLineViewHolder(mView, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        final Item item = data.get(position);

        holder.date.setText(item.start_date);

        // Example: a title Meeting whose description strips to Room 4 gives
        // <strong>Meeting</strong><br />Room 4. If the stripped description equals the title, only
        // the bold title remains.
        String text = "<strong>" + item.title + "</strong>";
        if(!item.title.contentEquals(Helper.stripHtml(item.description))){
            text += "<br />"+ Helper.stripHtml(item.description);
        }
        holder.message.setText(Helper.fromHtml(text));

        if(new ThemeSwitcher(context).getPref() == AppCompatDelegate.MODE_NIGHT_YES){
            holder.message.setTextColor(context.getColor(R.color.white));
        }

        // Inactive entries return here before a click listener is set; one left on a recycled
        // holder from an earlier bind is cleared first.
        holder.block.setOnClickListener(null);
        if(item.news_active == 0){
            return;
        }

        // With no action id, the row stays untappable even when it is active.
        if(!Helper.isStringEmpty(item.id_action)){
            holder.block.setOnClickListener(view -> {
                // Overwrites the item's id on each tap; a non-numeric id_action makes parseInt
                // throw NumberFormatException here.
                item.id = Integer.parseInt(item.id_action);
                // Topics other than news and calendar match no case, so the tap does nothing.
                switch(item.topic){
                    case "news":
                        Helper.setItemDetail("app_menu_module_news", context, item);
                        break;
                    case "calendar":
                        Helper.setItemDetail("app_menu_module_event", context, item);
                        break;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the timeline views by id; the constructor applies the line style for its view type
     * once.
     */
    public static class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public final TimelineView mTimelineView;
        public final TextView date;
        public final TextView message;
        public final LinearLayout block;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            mTimelineView = (TimelineView) itemView.findViewById(R.id.timeline);
            date = itemView.findViewById(R.id.text_timeline_date);
            message = itemView.findViewById(R.id.text_timeline_title);
            block = itemView.findViewById(R.id.block);

            mTimelineView.initLine(viewType);
        }
    }

}
