/*
 * Builds one text tab per page of the pager's adapter, in a strip that scrolls sideways. A tap
 * moves the pager. Any page change, by tap or by swipe, redraws the strip's underline and scrolls
 * the selected tab toward the centre. The underline follows the pager's current item, so nothing
 * is underlined before setViewPager.
 */
package com.dorlevik.musikonline.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page titled by the adapter, a tap selects that page, and
 * the selected tab is underlined in the colour the TabColorizer gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Picks the underline colour for a tab position; without a colorizer the underline is white.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private ViewPager viewPager;
    private TabColorizer colorizer;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets evenly distributed tabs stretch to the full width when together they
        // are narrower than the view.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        // Tabs made earlier get the new layout, so this may be called before or after
        // setViewPager.
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        strip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The adapter must already be set on the pager. Old tabs are dropped first, so a second
        // call does not add duplicates.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            // 12 dp of padding, which is 24 px at density 2.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, tabParams());
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                strip.invalidate();
                View tab = strip.getChildAt(position);
                // Centres the tab: with a 480 px view, a tab at left 600 that is 120 wide scrolls
                // to 600 - 180 = 420.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    private LinearLayout.LayoutParams tabParams() {
        // Width 0 with weight 1 gives every tab an equal share of the strip.
        return distributeEvenly
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and the underline depends on it.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (viewPager == null || getChildCount() == 0) {
                return;
            }
            int position = viewPager.getCurrentItem();
            View tab = getChildAt(position);
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
            // The underline is 3 dp high along the bottom edge, between the current tab's left and
            // right bounds.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), paint);
        }
    }
}
