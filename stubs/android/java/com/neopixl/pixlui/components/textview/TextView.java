// Stand-in for PixlUI's TextView (a TextView with custom-font options): the layouts use it as a plain TextView.
package com.neopixl.pixlui.components.textview;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    /**
     * This stub ignores the font attributes in attrs, which PixlUI applies.
     */
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
