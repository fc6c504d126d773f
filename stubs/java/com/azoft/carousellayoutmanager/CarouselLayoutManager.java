// Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager), which no package
// registry serves. Replaces the carousel RecyclerView layout manager. Here it is a horizontal
// LinearLayoutManager that, after each layout and scroll, tells its PostLayoutListener every
// child's distance from the centre (in item widths) so the listener can e.g. zoom it, and that
// centres the item given to scrollToPosition once it has been laid out.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    /** Told after every layout/scroll how far each child sits from the centre. */
    public interface PostLayoutListener {
        /**
         * @param child                    a laid-out child
         * @param itemPositionToCenterDiff signed distance of the child's centre from the
         *                                 carousel centre, in child sizes (0 = centred)
         * @param orientation              HORIZONTAL or VERTICAL
         */
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private final boolean circleLayout; // looping is not supported by this stand-in
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    private int pendingCenterPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // LinearLayoutManager never uses the context it is given.
        super(null, orientation, false);
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        this.postLayoutListener = listener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingCenterPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
        if (pendingCenterPosition != RecyclerView.NO_POSITION) {
            final int position = pendingCenterPosition;
            pendingCenterPosition = RecyclerView.NO_POSITION;
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    View child = findViewByPosition(position);
                    if (child != null) {
                        int space = getOrientation() == HORIZONTAL
                                ? getWidth() - getPaddingLeft() - getPaddingRight()
                                : getHeight() - getPaddingTop() - getPaddingBottom();
                        int size = getOrientation() == HORIZONTAL
                                ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
                        scrollToPositionWithOffset(position, (space - size) / 2);
                    }
                }
            });
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    /** Signed pixel distance from the child's centre to the carousel centre. */
    int getOffsetFromCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - center;
        }
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        return (getDecoratedTop(child) + getDecoratedBottom(child)) / 2 - center;
    }

    private void transformChildren() {
        if (postLayoutListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = getOrientation() == HORIZONTAL
                    ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            float diff = size > 0 ? getOffsetFromCenter(child) / (float) size : 0f;
            postLayoutListener.transformChild(child, diff, getOrientation());
        }
    }
}
