package com.dorlevik.musikonline.lyrics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorlevik.musikonline.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View that draws time-stamped lyric lines with the current line highlighted and vertically
 * centred, and scrolls the text as playback moves on.
 */
public class LrcView extends View {
    
    //lyric lines to be displayed
    private List<LyricLine> lines = new ArrayList<LyricLine>();
    
    //lyric text size, default is 12sp
    private float textSize;
    
    //lyric line spacing, default is 16dp
    private float lineSpacing;
    
    //lyric scroll duration, default is 1000ms
    private long scrollDuration;
    
    //lyric text normal color, default is white
    private int normalColor;
    
    //lyric text highlight color, default is pink
    private int highlightColor;
    
    //lyric text paint, for calculate text with and height
    private TextPaint paint = new TextPaint();
    
    //text to show when this view has nothing to display, the default is "No lyric"
    private String emptyText;
    
    //padding, for preventing lines from stretching to the edge
    private float padding;
    
    /**
     * Start time of the line after the highlighted one. updatePosition does no search until
     * playback reaches it, and Long.MAX_VALUE means the last line is already highlighted.
     */
    private long nextLineTime = 0;
    /**
     * Index into lines of the highlighted line. It is only meaningful while lines is non-empty.
     */
    private int currentIndex = 0;
    
    //scroll offset, from line height + space -> 0
    private float scrollOffset;
    
    //scroll offset animation
    private ValueAnimator scrollAnimator;
    
    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * A negative scroll duration falls back to 1000ms.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LrcView);
        textSize = attributes.getDimension(R.styleable.LrcView_lrcTextSize, SizeUtils.spToPx(getContext(), 12));
        lineSpacing = attributes.getDimension(R.styleable.LrcView_lrcLineSpacing, SizeUtils.dpToPx(getContext(), 16));
        
        scrollDuration = attributes.getInt(R.styleable.LrcView_lrcScrollDuration, 1000);
        scrollDuration = scrollDuration < 0 ? 1000 : scrollDuration;
        
        normalColor = attributes.getColor(R.styleable.LrcView_lrcNormalTextColor, 0xFFFFFFFF);
        highlightColor = attributes.getColor(R.styleable.LrcView_lrcHighlightTextColor, 0xFFFF4081);
        
        emptyText = attributes.getString(R.styleable.LrcView_lrcEmptyText);
        emptyText = TextUtils.isEmpty(emptyText) ? "No lyric" : emptyText;
        
        //padding between text and edge, default is zero
        padding = attributes.getDimension(R.styleable.LrcView_lrcPadding, 0);
        
        attributes.recycle();
        
        //lyric text paint
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Line layouts depend on the view width, so they are rebuilt on every layout pass.
        prepareLines();
    }

    /**
     * do drawing
     * you can change position by changing@scrollOffset
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The whole drawing is shifted down by scrollOffset, which animates back to 0 so the lines
        // slide up into place.
        canvas.translate(0, scrollOffset);
        float centerY = getHeight() / 2;
        
        paint.setColor(highlightColor);
        
        if (hasLines()) {
            // Centres the highlighted block. For example, a height of 800 and a two-row line at
            // 36px text size puts its top at 400 - 36 = 364.
            float highlightLineY = centerY - lines.get(currentIndex).getTextHeight() / 2;
            
            //draw highlight line
            drawLayout(canvas, lines.get(currentIndex).getLayout(), highlightLineY);
            
            paint.setColor(normalColor);
            
            //above highlight lines
            float y = highlightLineY;
            // Lines above are stacked upwards from the highlighted one. The first line whose top
            // reaches 0 or above is still drawn before the loop stops.
            for (int i = currentIndex - 1; i >= 0; i--) {
                y -= lines.get(i).getTextHeight() + lineSpacing;
                
                //out of bounds, no more drawing allowed
                drawLayout(canvas, lines.get(i).getLayout(), y);
                if (y <= 0) break;
            }
            
            //below highlight lines
            y = highlightLineY + lines.get(currentIndex).getTextHeight() + lineSpacing;
            
            // Drawing stops after the first line whose bottom reaches the view height, so that
            // line is still drawn.
            for(int i = currentIndex + 1; i < lines.size(); i++) {
                //out of bounds, no more drawing allowed
                drawLayout(canvas, lines.get(i).getLayout(), y);
                if (y + lines.get(i).getTextHeight() >= getHeight()) break;
                y += lines.get(i).getTextHeight() + lineSpacing;
            }
            
        } else {
            // With no lines, the empty text is laid out again on every draw and centred on the
            // view.
            StaticLayout staticLayout = new StaticLayout(emptyText, paint, (int)getLrcWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            drawLayout(canvas, staticLayout, centerY - staticLayout.getLineCount() * textSize / 2);
        }
    }

    private void drawLayout(Canvas canvas, StaticLayout layout, float y) {
        // Save and restore keep the padding and y translation from adding up across calls.
        canvas.save();
        canvas.translate(padding, y);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * get lyric width
     * @return
     */
    private float getLrcWidth() {
        return getWidth() - padding * 2;
    }

    /**
     * set text in the case of no lyric
     * @param label
     */
    public void setLabel(String label) {
        // Shown only while there are no lines. postInvalidate lets this be called from any thread.
        this.emptyText = label;
        postInvalidate();
    }

    /**
     * use this method if you want load lyric through file
     * @param lrcFile
     */
    public void loadLrc(final File lrcFile) {
        // Clears the old lyrics at once and marks lrcFile as the pending load.
        reset();
        setPendingFile(lrcFile);
        
        //parse the file in the background
        new AsyncTask<File, Integer, List<LyricLine>>() {
            @Override
            protected List<LyricLine> doInBackground(File... params) {
                return LyricLine.parseFile(params[0]);
            }

            @Override
            protected void onPostExecute(List<LyricLine> lines) {
                // Only the most recent loadLrc call applies its result. An earlier file that
                // finishes later is dropped, because the pending file is no longer it.
                if (getPendingFile() == lrcFile) {
                    setLines(lines);
                    setPendingFile(null);
                }
            }
        }.execute(lrcFile);
    }

    /**
     * set lyric lines
     * @param lines
     */
    private void setLines(List<LyricLine> lines) {
        // This appends rather than replaces, so it relies on reset having cleared lines first. A
        // null or empty result leaves the view showing the empty text.
        if(lines != null && !lines.isEmpty()) {
            this.lines.addAll(lines);
        }
        
        if (hasLines()) {
            prepareLines();
            updateNextLineTime();
        }
        
        postInvalidate();
    }

    /**
     * update the highlighted line by playback time
     * @param time
     */
    public void updatePosition(long time) {
        //only search again once playback has reached the start time of the next line
        if (time >= nextLineTime) {
            int i = currentIndex;
            for(; i < lines.size(); i++) {
                //found the next line, remember its start time and highlight the one before it
                if (lines.get(i).getTime() > time) {
                    nextLineTime = lines.get(i).getTime();
                    currentIndex = i < 1 ? 0 : i - 1;
                    // Gets the line after the highlighted one, so the scroll distance uses that
                    // line's height.
                    scrollToLine(i);
                    return;
                }
                //the current highlight line is the last line
                //we won't need to update anymore
                if (i == lines.size() - 1) {
                    currentIndex = lines.size() - 1;
                    nextLineTime = Long.MAX_VALUE;
                    scrollToLine(i);
                    return;
                }
            }
        }
    }

    /**
     * jump to the line at the given time
     * @param time
     */
    public void seekToTime(long time) {
        for (int i = 0; i < lines.size(); i++) {
            //find the line via time comparison
            if (lines.get(i).getTime() > time) {
                //set next time and current index
                if(i == 0) {
                    currentIndex = i;
                    updateNextLineTime();
                }
                else {
                    currentIndex = i - 1;
                    nextLineTime = lines.get(i).getTime();
                }
                
                scrollToLine(i);
                break;
            }
        }
    }

    /**
     * if your lyric contains any lines
     * @return
     */
    public boolean hasLines() {
        return !lines.isEmpty();
    }

    private void reset() {
        lines.clear();
        currentIndex = 0;
        nextLineTime = 0;
        cancelAnimation();
        postInvalidate();
    }

    /**
     * Sorts by start time before building layouts. This is skipped until the view has a width, and
     * onLayout repeats it then.
     */
    private void prepareLines() {
        if (getWidth() == 0) return;
        Collections.sort(lines);
        for (LyricLine line : lines) {
            line.buildLayout(paint, (int)getLrcWidth());
        }
    }

    private void updateNextLineTime() {
        // With a single line there is no boundary left, so updatePosition never searches again.
        if (lines.size() > 1)
            nextLineTime = lines.get(1).getTime();
        else
            nextLineTime = Long.MAX_VALUE;
    }

    /**
     * Identity of the file whose parse is still pending. loadLrc compares it by reference and
     * clears it once the result is applied.
     */
    private Object pendingFile;

    public Object getPendingFile() {
        return pendingFile;
    }

    public void setPendingFile(Object pendingFile) {
        this.pendingFile = pendingFile;
    }
    
    /**
     * scroll to the next position
     * @param line
     */
    private void scrollToLine(final int line) {
        // post runs the animation on the view's UI thread, whichever thread updates the position.
        post(new Runnable() {
            @Override
            public void run() {
                animateScroll(line);
            }
        });
    }

    /**
     * animate the scroll offset from line height + spacing down to zero
     * @param line
     */
    private void animateScroll(int line) {
        cancelAnimation();
        try {
            // The offset starts one line height plus spacing down and slides to 0. Duration scales
            // with wrapped rows: 1000ms and a line laid out over 3 rows gives 3000ms.
            scrollAnimator = ValueAnimator.ofFloat(lines.get(line).getTextHeight() + lineSpacing, 0);
            scrollAnimator.setDuration(scrollDuration * lines.get(line).getLayout().getLineCount());
            scrollAnimator.setInterpolator(new LinearInterpolator());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scrollOffset = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            
            scrollAnimator.start();
        } catch (Exception e) {
            
        }
    }

    /**
     * cancel current scroll animation
     */
    private void cancelAnimation() {
        // end() jumps the animator to its final value, so scrollOffset is left at 0 rather than
        // mid-scroll.
        if (scrollAnimator != null && scrollAnimator.isRunning())
            scrollAnimator.end();
    }

}
