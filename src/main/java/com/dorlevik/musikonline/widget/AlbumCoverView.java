/*
 * Draws a cover bitmap centred, or a dark grey disc when there is none, and spins the whole view
 * through the animator. setPlaying switches between spinning and holding the current angle.
 */
package com.dorlevik.musikonline.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The round cover of the play page, turning while the song plays and standing still when paused.
 */
public class AlbumCoverView extends View {

    private Bitmap cover;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Animates the view's rotation property, so the drawn content turns with it: one turn in 20 s
     * at constant speed, repeated forever.
     */
    private final ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);

    public AlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        rotation.setDuration(20000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        cover = bitmap;
        invalidate();
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            startRotation();
        } else {
            stopRotation();
        }
    }

    public void startRotation() {
        // The first call starts from 0°; after a pause, resume continues from the angle where it
        // stopped.
        if (!rotation.isStarted()) {
            rotation.start();
        } else {
            rotation.resume();
        }
    }

    public void stopRotation() {
        rotation.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (cover == null) {
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        } else {
            // The bitmap is drawn at its own size, not scaled: a 300 px cover in a 400 px view
            // leaves a 50 px margin on each side.
            canvas.drawBitmap(cover, cx - cover.getWidth() / 2f, cy - cover.getHeight() / 2f, null);
        }
    }
}
