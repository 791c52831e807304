/*
 * Shared static helpers: text and HTML handling, image loading and scaling, partner colours,
 * notification and store links, date parsing, and choosing the detail screen for an item.
 */
package appfor.city.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.activities.GalleryGridDetailActivity;
import appfor.city.activities.MarketDetailActivity;
import appfor.city.activities.MotionDetailActivity;
import appfor.city.activities.PointDetailActivity;
import appfor.city.activities.PollDetailActivity;
import appfor.city.classes.api.CustomCallback;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers shared by the screens: text, images, colours and opening item details.
 */
public class Helper {

    public static boolean isStringEmpty(String s) {
        // A null string or one with only whitespace counts as empty; for example, "  " gives true.
        return s == null || s.trim().isEmpty();
    }

    public static Spanned fromHtml(String html) {
        // A null input is treated as empty text instead of being passed to Html.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String stripHtml(String html) {
        return fromHtml(html).toString().trim();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density. For example, 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void loadImage(Context context, ImageView view, String url) {
        // A blank URL is loaded as null, so Picasso shows default_image without making a request.
        Picasso.get().load(isStringEmpty(url) ? null : url).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(view);
    }

    public static void loadImage(Context context, ImageView view, int drawable) {
        view.setImageResource(drawable);
    }

    /**
     * Shows an HTML description in the web view, with images fitted to its width and white text
     * in night mode.
     */
    public static void setDescription(String html, Context context, WebView webView) {
        // Night mode gets white text, otherwise black, to match the transparent background set
        // next.
        String color = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? "#ffffff" : "#000000";
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A null HTML string gives an empty body. The CSS keeps images and iframes within the
        // view's width.
        webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>body{color:" + color
                + ";margin:0}img,iframe{max-width:100%;height:auto}</style></head><body>" + (html == null ? "" : html) + "</body></html>", "text/html", "UTF-8", null);
    }

    /**
     * Opens the detail screen of an item of the given module: polls, motions, market, galleries
     * and guides have their own screens, the rest go to DetailActivity (map items are spots).
     */
    public static void setItemDetail(String method, BaseActivity ba, Item item) {
        Intent intent;
        switch (method) {
            case "app_menu_module_poll":
                intent = new Intent(ba, PollDetailActivity.class);
                break;
            case "app_menu_module_motion":
                // Motion and market details receive the whole item as JSON in "data", in addition
                // to the id and method added below.
                intent = new Intent(ba, MotionDetailActivity.class).putExtra("data", ba.gson.toJson(item));
                break;
            case "app_menu_module_market":
                intent = new Intent(ba, MarketDetailActivity.class).putExtra("data", ba.gson.toJson(item));
                break;
            case "app_menu_module_gallery":
                intent = new Intent(ba, GalleryGridDetailActivity.class);
                break;
            case "app_menu_module_guide":
                // The guide's points come with its detail.
                ba.methods.guideDetail(item.id).enqueue(new CustomCallback<ItemResponse>() {
                    @Override
                    public void onSuccess(ItemResponse response) {
                        ba.startActivity(new Intent(ba, PointDetailActivity.class).putExtra("Item", ba.gson.toJson(response.data)));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ba.alert(message, ba.getString(R.string.error));
                    }
                });
                return;
            case "app_menu_module_map":
                // There is no break here, so map items continue into the default branch as spot
                // items.
                method = "app_menu_module_spot";
            default:
                intent = new Intent(ba, DetailActivity.class);
        }
        // Every branch except the guide one ends here, with the item's id and the module name,
        // which may have been rewritten.
        ba.startActivity(intent.putExtra("id", item.id).putExtra("method", method));
    }

    /**
     * Partner colours: status bar (setColorContext) and the screen's header bar.
     */
    public static void setColors(Partner partner, Activity activity) {
        setColorContext(partner, activity);
        View header = activity.findViewById(R.id.head);
        // The header is coloured only when there is a partner, the layout has a view with the id
        // head, and a primary colour is set.
        if (partner != null && header != null && !isStringEmpty(partner.partner_primary_color))
            header.setBackgroundColor(Color.parseColor(partner.partner_primary_color));
    }

    public static void setColorContext(Partner partner, Context context) {
        // Nothing changes without a partner or its dark colour. The context must be an Activity,
        // because of the cast below.
        if (partner == null || isStringEmpty(partner.partner_primary_color_dark)) return;
        // Night mode uses the dark-mode colour when one is set, and otherwise the ordinary dark
        // colour.
        String color = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                && !isStringEmpty(partner.partner_primary_color_dark_mode) ? partner.partner_primary_color_dark_mode : partner.partner_primary_color_dark;
        ((Activity) context).getWindow().setStatusBarColor(Color.parseColor(color));
    }

    /**
     * Shows the notification_banner view (in v, or in the activity when v is null) while the
     * system blocks the app's notifications; a tap opens the system notification settings.
     */
    public static void setNotificationBanner(BaseActivity ba, View v) {
        // When v is given, usually a fragment's root view, the banner is searched for inside it.
        View banner = v != null ? v.findViewById(R.id.notification_banner) : ba.findViewById(R.id.notification_banner);
        if (banner == null) return;
        // The banner is visible only while the system blocks this app's notifications.
        banner.setVisibility(NotificationManagerCompat.from(ba).areNotificationsEnabled() ? View.GONE : View.VISIBLE);
        banner.setOnClickListener(view -> ba.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ba.getPackageName())));
    }

    public static void rateApp(BaseActivity ba) {
        try {
            ba.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ba.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ba.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ba.getPackageName())));
        }
    }

    /**
     * Epoch milliseconds of a date such as "2024-05-01 10:00:00", "2024-05-01 10:00" or
     * "2024-05-01" (anything after it is ignored); now when it cannot be read.
     */
    public static long getTimeMlsFromDate(String date) {
        // The formats are tried from longest to shortest. For example, "2024-05-01 10:00" fails
        // the first format because it has no seconds, and matches the second. The time is read in
        // the device's default time zone.
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
            } catch (ParseException ignored) {
            }
        }
        // If no format matches, the current time is returned instead of an error.
        return System.currentTimeMillis();
    }

    /**
     * File path of a picked image; content URIs are copied into the cache directory first.
     */
    public static String getPath(Context context, Uri uri) throws Exception {
        // A file URI already has a path, so nothing is copied.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The file name is fixed, so each call overwrites the copy made by the previous call.
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }

    /**
     * The image at path scaled down (never up) to fit maxWidth x maxHeight, keeping its ratio.
     */
    public static Bitmap getResizedBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
        // An undecodable or missing file gives null.
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) return null;
        // The ratio is capped at 1, so images are never enlarged. For example, 4000x3000 into
        // 1024x1024 gives min(0.256, 0.341) = 0.256, which is 1024x768, while an 800x600 image
        // stays 800x600.
        float ratio = Math.min(1f, Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight()));
        return Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * ratio), Math.round(bm.getHeight() * ratio), filter);
    }
}
