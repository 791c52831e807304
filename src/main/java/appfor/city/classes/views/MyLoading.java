/*
 * Builds its content in code and needs no layout of its own. The constructor adds a centered
 * ProgressBar and leaves the view gone. show, hide and dismiss only toggle visibility, and dismiss
 * is the same as hide.
 */
package appfor.city.classes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading overlay (id pbProcessing in the layouts): a spinner over a dimmed, touch-blocking
 * background, hidden until show().
 */
public class MyLoading extends FrameLayout {

    public MyLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66000000);
        setClickable(true);
        setVisibility(GONE);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront raises the overlay above sibling views added after it in the parent.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        hide();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
