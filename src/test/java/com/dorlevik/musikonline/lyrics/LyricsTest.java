/*
 * Writes small LRC files to a temporary folder and checks which lines LyricLine.parseFile keeps,
 * and how LrcView's private currentIndex, read by reflection, follows updatePosition and
 * seekToTime. View tests load a file and poll hasLines() before they drive any positions.
 */
package com.dorlevik.musikonline.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.TextPaint;

import com.dorlevik.musikonline.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * LRC parsing (tag form, one line per tag, time arithmetic, order) and how LrcView moves its
 * highlighted line with playback and seeking.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest extends AppHost {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File lrc(String... lines) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(String.join("\n", lines).getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void parseKeepsOnlyTimedLinesOnePerTagSortedByTime() throws Exception {
        // Kept are one line per tag of the two-tag line and the trimmed padded line. Dropped are
        // the metadata tag, the untagged line, the tag with no text and the single-digit-minute
        // tag.
        List<LyricLine> lines = LyricLine.parseFile(lrc("[ti:Title]", "no tags here", "[00:05.00]",
                "[1:02.5]short tag", "[01:02.50][00:10.00]Chorus", "  [00:30.25]Verse  "));
        assertEquals(3, lines.size());
        // Time is minutes*60000 + seconds*1000 + hundredths*10, so 01:02.50 gives 62500. It comes
        // last even though its line precedes the 00:30.25 line, which shows the lines are sorted
        // by time.
        long[] times = {10000, 30250, 62500};
        String[] texts = {"Chorus", "Verse", "Chorus"};
        for (int i = 0; i < 3; i++) {
            assertEquals(times[i], lines.get(i).getTime());
            // The line's text can only be reached through a built layout.
            lines.get(i).buildLayout(new TextPaint(), 400);
            assertEquals(texts[i], lines.get(i).getLayout().getText().toString());
        }
        assertNull(LyricLine.parseFile(new File(tmp.getRoot(), "missing.lrc")));
    }

    @Test
    public void highlightFollowsPlaybackAndSeeking() throws Exception {
        LrcView view = loaded(lrc("[00:01.00]a", "[00:02.00]b", "[00:03.00]c", "[00:04.00]d"));
        // Lines sit at 1, 2, 3 and 4 s. Before the first line the index stays 0, and past the last
        // line it stays 3.
        view.updatePosition(500);
        assertEquals(0, field(view, "currentIndex"));
        view.updatePosition(2500);
        assertEquals(1, field(view, "currentIndex"));
        view.updatePosition(9000);
        assertEquals(3, field(view, "currentIndex"));
        // Seeking moves the index back at once, and later position updates continue from there.
        view.seekToTime(1500);
        assertEquals(0, field(view, "currentIndex"));
        view.updatePosition(3500);
        assertEquals("seeking back resumes tracking from there", 2, field(view, "currentIndex"));
        view.seekToTime(0);
        assertEquals("seeking before the first line", 0, field(view, "currentIndex"));
        view.updatePosition(2500);
        assertEquals(1, field(view, "currentIndex"));
    }

    @Test
    public void onlyTheLatestLoadIsApplied() throws Exception {
        LrcView view = new LrcView(app);
        view.loadLrc(lrc("[00:01.00]old", "[00:02.00]old"));
        view.loadLrc(lrc("[00:01.00]a", "[00:02.00]b", "[00:03.00]c"));
        waitFor(view);
        // This gives a late result from the replaced first load time to arrive, so an overwrite
        // with its two lines would fail the size check.
        Thread.sleep(100);
        idle();
        assertEquals(3, ((List<?>) field(view, "lines")).size());
    }

    private LrcView loaded(File file) {
        LrcView view = new LrcView(app);
        view.loadLrc(file);
        waitFor(view);
        return view;
    }

    private static void waitFor(final LrcView view) {
        waitUntil("lyrics parsed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.hasLines();
            }
        });
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = LrcView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
