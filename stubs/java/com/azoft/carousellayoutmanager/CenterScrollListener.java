// Stand-in for CenterScrollListener (com.azoft.carousellayoutmanager), which no package
// registry serves. Replaces the carousel's snap-to-centre scroll listener. Here, when scrolling
// goes idle, it smooth-scrolls the child nearest the centre into the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE
                || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager lm = (CarouselLayoutManager) recyclerView.getLayoutManager();
        Integer nearest = null;
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            int offset = lm.getOffsetFromCenter(child);
            if (nearest == null || Math.abs(offset) < Math.abs(nearest)) {
                nearest = offset;
            }
        }
        if (nearest == null || nearest == 0) {
            return;
        }
        int direction = nearest > 0 ? 1 : -1;
        // At either end the item may not be centrable; don't keep re-scrolling into the edge.
        if (lm.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
            if (recyclerView.canScrollHorizontally(direction)) {
                recyclerView.smoothScrollBy(nearest, 0);
            }
        } else if (recyclerView.canScrollVertically(direction)) {
            recyclerView.smoothScrollBy(0, nearest);
        }
    }
}
