// Stand-in for the ParallaxRecyclerView library's view holder: a row whose background image
// (the ImageView with id getParallaxImageId()) ParallaxRecyclerView shifts while scrolling.
package com.yayandroid.parallaxrecyclerview;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder {
    public ParallaxViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getParallaxImageId();

    public ImageView getBackgroundImage() {
        return itemView.findViewById(getParallaxImageId());
    }

    /** The image is enlarged by 30% and moved by up to 15% of the row, against its place in the list. */
    void animateImage(int listHeight) {
        float fromCentre = (itemView.getTop() + itemView.getHeight() / 2f) / listHeight - 0.5f;
        ImageView image = getBackgroundImage();
        image.setScaleX(1.3f);
        image.setScaleY(1.3f);
        image.setTranslationY(-fromCentre * 0.3f * itemView.getHeight());
    }
}
