/*
 * Robolectric tests for the play page, opened either from the play bar or by tapping the first
 * album in the home carousel. The field main lets a test launch the activity itself and still
 * reuse openAlbum, which launches only when main is null and leaves the fragment's root view in
 * page. State that the views do not expose, namely the lyric view's current line, the fragment's
 * page counter and the seek bar's listener, is read through reflection.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.enums.PlayMode;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.lyrics.LrcView;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The play page's three pages and indicator, play-pause, next, previous, play mode, seek,
 * lyrics that follow the time, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPageTest extends AppHost {

    private MainActivity main;
    private View page;

    private void openAlbum() {
        if (main == null) {
            main = launch();
        }
        RecyclerView albums = main.findViewById(R.id.lv_hot_album);
        waitForRows(albums, 6);
        tapItem(albums, 0);
        PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        page = play.getView();
        waitForRows((ListView) page.findViewById(R.id.lv_songlist), 3);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads the lyric view's private currentIndex field, the line it has highlighted.
     */
    private static int line(LrcView view) throws Exception {
        Field f = LrcView.class.getDeclaredField("currentIndex");
        f.setAccessible(true);
        return f.getInt(view);
    }

    @Test
    public void controlsDriveThePlayer() {
        main = launch();
        main.findViewById(R.id.fl_play_bar).performClick();
        idle();
        View cover = main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // Opened from the play bar, the pager starts on page 1 and the matching indicator dot is
        // selected.
        assertEquals(1, ((ViewPager) cover.findViewById(R.id.vp_play_page)).getCurrentItem());
        assertTrue("the lit dot is the page shown",
                ((android.view.ViewGroup) cover.findViewById(R.id.il_indicator)).getChildAt(1).isSelected());
        main.onBackPressed();
        openAlbum();
        ViewPager pager = page.findViewById(R.id.vp_play_page);
        assertEquals(3, pager.getAdapter().getCount());
        // Opened from an album, the same pager starts on page 0 of its three pages.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertTrue(((android.view.ViewGroup) page.findViewById(R.id.il_indicator)).getChildAt(2).isSelected());

        tapRow((ListView) page.findViewById(R.id.lv_songlist), 1);
        assertEquals("Harbor Lights", text(R.id.tv_title));
        assertEquals("03:07", text(R.id.tv_total_time));
        View play = page.findViewById(R.id.iv_play);
        // The play button's selected state mirrors playback: selected while playing, cleared when
        // paused.
        assertTrue(play.isSelected());
        play.performClick();
        assertTrue(service.isPaused());
        assertFalse(play.isSelected());
        play.performClick();
        assertTrue(service.isPlaying());

        // In loop mode, next from row 1 reaches row 2 (Quiet Morning), and two previous steps from
        // there reach row 0 (Love Under Neon).
        PlayerSettings.setPlayMode(PlayMode.LOOP.getValue());
        page.findViewById(R.id.iv_next).performClick();
        assertEquals("Quiet Morning", service.getCurrentSong().getTitle());
        page.findViewById(R.id.iv_prev).performClick();
        page.findViewById(R.id.iv_prev).performClick();
        assertEquals("Love Under Neon", service.getCurrentSong().getTitle());
        // The service changes song at once; the title view follows only after posted work runs.
        idle();
        assertEquals("Love Under Neon", text(R.id.tv_title));

        ImageView mode = page.findViewById(R.id.iv_mode);
        // Starting from loop, each tap moves to the next mode: shuffle is 1, one is 2 and loop
        // returns to 0, and the mode icon's drawable level equals that value.
        String[] toasts = {"mode_shuffle", "mode_one", "mode_loop"};
        int[] modes = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(app.getString(app.getResources().getIdentifier(toasts[i], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], PlayerSettings.getPlayMode());
            assertEquals(modes[i], mode.getDrawable().getLevel());
        }

        page.findViewById(R.id.iv_back).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content).isHidden());
    }

    @Test
    public void leavingBeforeTheDelayedAdIsQuiet() {
        main = launch();
        main.findViewById(R.id.fl_play_bar).performClick();
        idle();
        // Destroys the activity right after opening the play page, then lets three seconds of
        // delayed work run; the test passes if nothing throws.
        mainScreen.pause().stop().destroy();
        idleFor(3000);
    }

    @Test
    public void anEmptyPageEndsLoadingAndAnEmptyListShowsEmpty() throws Exception {
        openAlbum();
        final ListView list = page.findViewById(R.id.lv_songlist);
        final PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final Field pageIndex = PlayFragment.class.getDeclaredField("pageIndex");
        pageIndex.setAccessible(true);
        waitUntil("a second load-more after an empty page", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A layout is forced on every poll so the list keeps laying out its rows, and
                // polling stops once the fragment's pageIndex is at least 3.
                list.requestLayout();
                layOut(list);
                return pageIndex.getInt(play) >= 3;
            }
        });

        // Points the stream link at an album with no songs and reopens the play page, after which
        // the list must drop to zero rows.
        ApiUrls.streamLink = ApiUrls.ALBUM_URL + "?id_album=none";
        main.showPlayPage(true);
        waitUntil("the album without songs shows none", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) == 0;
            }
        });
    }

    @Test
    public void seekAndLyricsFollowTheTime() throws Exception {
        openAlbum();
        tapRow((ListView) page.findViewById(R.id.lv_songlist), 0);
        final LrcView lyrics = page.findViewById(R.id.lrc_view_single);
        waitUntil("lyrics loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lyrics.hasLines() && service.isPlaying();
            }
        });
        main.onProgressChanged(40000);
        assertEquals(1, line(lyrics));
        main.onProgressChanged(70000);
        assertEquals(2, line(lyrics));

        SeekBar seek = page.findViewById(R.id.sb_progress);
        seek.setProgress(36000);
        ((SeekBar.OnSeekBarChangeListener) getSeekListener(seek)).onStopTrackingTouch(seek);
        assertEquals("00:36", text(R.id.tv_current_time));
        assertEquals(1, line(lyrics));
        idleFor(1000);
        assertTrue("the player plays on from the seek point", seek.getProgress() >= 36000);
    }

    private static Object getSeekListener(SeekBar seek) throws Exception {
        // SeekBar keeps its listener in the private mOnSeekBarChangeListener field with no getter,
        // so reflection fetches it.
        Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        f.setAccessible(true);
        return f.get(seek);
    }
}
