/*
 * Wraps the view made by SupportMapFragment in a FrameLayout whose dispatchTouchEvent calls the
 * listener before passing the event on. Every touch on the map fires onTouch, and the map still
 * receives each event.
 */
package appfor.city.classes.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that reports touches on the map, so the screen can keep its scroll view from
 * taking the drag gestures.
 */
public class WorkaroundMapFragment extends SupportMapFragment {
    private OnTouchListener listener;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout wrapper = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Runs for every MotionEvent, moves included, and never consumes it. The listener
                // stays null until setListener is called.
                if (listener != null) listener.onTouch();
                return super.dispatchTouchEvent(ev);
            }
        };
        if (map != null) wrapper.addView(map);
        return wrapper;
    }
}
