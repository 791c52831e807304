// Stand-in for the ParallaxRecyclerView library's list: a RecyclerView that, while scrolling,
// shifts each ParallaxViewHolder's background image against the row for a parallax effect.
package com.yayandroid.parallaxrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ParallaxRecyclerView extends RecyclerView {
    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (int i = 0; i < getChildCount(); i++) {
                    ViewHolder holder = getChildViewHolder(getChildAt(i));
                    if (holder instanceof ParallaxViewHolder) ((ParallaxViewHolder) holder).animateImage(getHeight());
                }
            }
        });
    }
}
