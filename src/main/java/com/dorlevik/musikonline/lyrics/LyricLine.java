/*
 * Turns LRC-style text into timed lyric lines that can be sorted by start time. parseFile reads a
 * UTF-8 file line by line and hands each line to parseLine. parseLine splits off the leading
 * timestamp tags and emits one LyricLine per tag, all sharing the same text. Each line only gets a
 * layout, and so a non-zero height, after buildLayout is called with a paint and width.
 */
package com.dorlevik.musikonline.lyrics;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements raw Comparable, so compareTo casts its argument and sorting a list that holds
 * anything other than LyricLine throws ClassCastException.
 */
class LyricLine implements Comparable {
    //the start time of the lyric in this line
    private long time;

    //lyric text
    private String text;

    //StaticLayout helps drawing multiple lines text
    private StaticLayout layout;

    private TextPaint paint;

    private LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    /**
     * make layout to calculation text height
     * @param paint
     * @param width
     */
    void buildLayout(TextPaint paint, int width) {
        // The paint is kept so that getTextHeight can read its text size later.
        this.paint = paint;
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
    }

    long getTime() {
        return time;
    }

    StaticLayout getLayout() {
        return layout;
    }

    float getTextHeight() {
        // Height is wrapped line count times text size, not the layout's own measured height; e.g.
        // 2 wrapped lines at 36px give 72. It is 0 until buildLayout has run.
        return paint != null && layout != null ? layout.getLineCount() * paint.getTextSize() : 0;
    }

    @Override
    public int compareTo(Object another) {
        return compareTime((LyricLine) another);
    }

    /**
     * compares start times, the difference is cast to int
     * @param another
     * @return
     */
    public int compareTime(LyricLine another) {
        if (null == another) return -1;
        // A positive result sorts this line later; e.g. 5000 against 3200 gives 1800. A null
        // argument gives -1.
        return (int)(time - another.getTime());
    }

    /**
     * parse lyric lines
     * @param file
     * @return
     */
    static List<LyricLine> parseFile(File file) {
        List<LyricLine> lines = null;
        // A null or missing file returns null, while an existing file returns a list that may be
        // empty.
        if (null != file && file.exists()) {
            lines = new ArrayList<LyricLine>();
            
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"))) {
                String str;
                
                while ((str = reader.readLine()) != null) {
                    //一行歌词可能会对应多个时间
                    List<LyricLine> mLines = parseLine(str);
                    if (mLines != null && !mLines.isEmpty())
                        lines.addAll(mLines);
                }
            } catch (IOException e) {
                // Lines read before an I/O error are kept and still sorted; the file is closed.
                e.printStackTrace();
            }
            // Sorting here merges the times from multi-tag lines, which arrive grouped by source
            // line, into one ascending order.
            Collections.sort(lines);
        }
        return lines;
    }

    private static List<LyricLine> parseLine(String str) {
        List<LyricLine> lines = null;
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
            // Needs one or more [mm:ss.xx] tags followed by at least one character of text after
            // trimming, so tag-only lines and other tag forms return null.
            String regStr = "((\\[\\d\\d:\\d\\d\\.\\d\\d\\])+)(.+)";
            
            Pattern pattern = Pattern.compile(regStr);
            Matcher matcher = pattern.matcher(str);
            
            if (matcher.matches()) {
                String times = matcher.group(1);
                String text = matcher.group(3);
                lines = new ArrayList<LyricLine>();
                
                Pattern timePattern = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d\\d)\\]");
                Matcher timeMatcher = timePattern.matcher(times);
                
                while (timeMatcher.find()) {
                    long min = Long.parseLong(timeMatcher.group(1));
                    long sec = Long.parseLong(timeMatcher.group(2));
                    long mil = Long.parseLong(timeMatcher.group(3));
                    
                    // The last two digits are hundredths of a second; e.g. [01:23.45] gives 60000
                    // + 23000 + 450 = 83450 ms.
                    long time = min * DateUtils.MINUTE_IN_MILLIS + sec * DateUtils.SECOND_IN_MILLIS + mil * 10;
                    // Each tag yields its own line with the shared text; e.g.
                    // "[00:10.00][00:50.00]Hi" gives lines at 10000 and 50000.
                    lines.add(new LyricLine(time, text));
                }
            }
        }
        return lines;
    }
}
