// Stand-in for MiniEqualizer's EqualizerView (es.claucookie.miniequalizerlibrary), which no
// package registry serves. Replaces the "now playing" bars view, keeping its decompiled method
// names. Here it draws three vertical bars whose heights animate while running:
// a() starts, b() stops, c() tells whether it is running.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 50;
    /** Full up-and-down period of each bar, and their phase shifts. */
    private static final long[] PERIOD_MS = {700, 500, 900};
    private static final float[] PHASE = {0f, 0.33f, 0.66f};
    private static final float MIN_LEVEL = 0.15f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = {0.6f, 0.3f, 0.8f};
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = System.currentTimeMillis() - startTime;
            for (int i = 0; i < BAR_COUNT; i++) {
                double t = (elapsed / (double) PERIOD_MS[i] + PHASE[i]) * 2 * Math.PI;
                levels[i] = MIN_LEVEL + (1f - MIN_LEVEL) * (float) (0.5 + 0.5 * Math.sin(t));
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bars take the theme's accent colour (rows may be white), else a fixed pink.
        int color = Color.parseColor("#FF4081");
        TypedValue value = new TypedValue();
        if (context.getTheme() != null
                && context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        paint.setColor(color);
    }

    /** Starts the bar animation. */
    public void a() {
        if (running) {
            return;
        }
        running = true;
        startTime = System.currentTimeMillis();
        removeCallbacks(frame);
        post(frame);
    }

    /** Stops the bar animation, leaving the bars where they are. */
    public void b() {
        running = false;
        removeCallbacks(frame);
    }

    /** Whether the animation is running. */
    public boolean c() {
        return running;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop the loop; a view re-attached later (e.g. a recycled row) is started again by a().
        b();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BAR_COUNT;
        float gap = slot * 0.2f;
        int bottom = top + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float x = left + i * slot;
            canvas.drawRect(x + gap / 2, bottom - levels[i] * height, x + slot - gap / 2, bottom, paint);
        }
    }
}
