package appfor.city.classes;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import appfor.city.classes.objects.Partner;

/**
 * Loads images with Picasso. Without a URL it takes the given fallback URL, then the partner's
 * default image, then the bundled default_image.
 */
public class ImageLoader {
    private final Partner partner;

    public ImageLoader(Partner partner) {
        this.partner = partner;
    }

    /**
     * rounded clips the view to corners of radiusDp.
     */
    public void load(String url, ImageView view, String defaultUrl, boolean rounded, int radiusDp) {
        // An empty url falls back to defaultUrl; the partner's default image is tried only when
        // that is empty too.
        if (Helper.isStringEmpty(url)) url = defaultUrl;
        // With a null partner this step is skipped and the empty url goes on to Helper.loadImage.
        if (Helper.isStringEmpty(url) && partner != null) url = partner.mo_prefix.prefix_default_image;
        if (rounded) {
            int radius = Helper.dpToPx(radiusDp);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // Built from the view's current size on each call, so the corners stay right
                    // after a resize.
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
                }
            });
            // Without clipping the outline would only shape the shadow, and the image would keep
            // square corners.
            view.setClipToOutline(true);
        }
        Helper.loadImage(view.getContext(), view, url);
    }
}
