/*
 * Adapts a list of Weather items to list-view rows, one row per item, with the item's position
 * used as its id. The list is kept by reference, so its current size and contents are read on
 * every call. getView builds each row from the day layout, loads the icon through Picasso and
 * turns the texts white under the dark theme.
 */
package appfor.city.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.ThemeSwitcher;
import appfor.city.classes.objects.Weather;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class WeatherAdapter extends BaseAdapter {
    private final List<Weather> data;
    private final BaseActivity mContext;

    public WeatherAdapter(BaseActivity mContext, List<Weather> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Weather getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Weather item = getItem(position);
        // Inflates a new row on every call instead of reusing the passed view. With a null parent,
        // the layout root's layout params are not applied.
        view = mContext.getLayoutInflater().inflate(R.layout.item_weather_day, null);
        ImageView pictures = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        TextView temperature = view.findViewById(R.id.temperature);

        // The icon path is appended to a fixed base URL, and Picasso loads it asynchronously into
        // the image view.
        Picasso.get().load("https://app.cityportal.example/" + item.icon).into(pictures);
        title.setText(item.day_name);
        description.setText(item.date_format + " - " + item.description);
        // For a temperature of 12 this shows "12°C".
        temperature.setText(item.temperature + "\u00b0C");

        ThemeSwitcher themeSwitcher = new ThemeSwitcher(mContext);
        // Only the dark theme turns the texts white. Other themes keep the layout's colors.
        if (themeSwitcher.getPref() == AppCompatDelegate.MODE_NIGHT_YES) {
            title.setTextColor(mContext.getColor(R.color.white));
            description.setTextColor(mContext.getColor(R.color.white));
            temperature.setTextColor(mContext.getColor(R.color.white));
        }

        return view;
    }
}
