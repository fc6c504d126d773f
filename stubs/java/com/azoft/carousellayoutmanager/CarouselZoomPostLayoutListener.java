// Stand-in for CarouselZoomPostLayoutListener (com.azoft.carousellayoutmanager), which no
// package registry serves. Replaces the carousel zoom effect. Here it scales each child down
// the further it is from the centre (1.0 when centred).
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    private static final float SHRINK_PER_ITEM = 0.35f;

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f / (1f + SHRINK_PER_ITEM * Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
