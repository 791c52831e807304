// Stand-in for the TimelineView library's view: a vertical line through a round marker; the
// line above the marker is left out on the first row, the line below on the last.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean lineAbove = true;
    private boolean lineBelow = true;

    public TimelineView(Context context, AttributeSet attrs) {
        // Colour and width are fixed here; the library's view takes its marker and lines from XML
        // attributes.
        super(context, attrs);
        paint.setColor(0xFF9E9E9E);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) return ONLYONE;
        if (position == 0) return START;
        if (position == total - 1) return END;
        return NORMAL;
    }

    public void initLine(int viewType) {
        lineAbove = viewType == NORMAL || viewType == END;
        lineBelow = viewType == NORMAL || viewType == START;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y) / 2;
        if (lineAbove) canvas.drawLine(x, 0, x, y - r, paint);
        if (lineBelow) canvas.drawLine(x, y + r, x, getHeight(), paint);
        canvas.drawCircle(x, y, r, paint);
    }
}
