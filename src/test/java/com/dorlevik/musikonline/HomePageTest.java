/*
 * Robolectric tests for the home page: tapping a song in the hot list, the three buttons that open
 * the album, singer and most-played pages, and taps on the album and singer carousels that fill
 * the play page's song list. Lists that load from the network are awaited with the inherited
 * waitForRows and waitUntil helpers before anything is tapped. Results are checked on the shared
 * playback service and on the views of the launched MainActivity.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.fragment.AlbumFragment;
import com.dorlevik.musikonline.fragment.MostPlayFragment;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.fragment.SingerFragment;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.ui.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

/** The home page's lists, a song tap, the "more" buttons and a carousel tap. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends AppHost {

    @Test
    public void songTapDownloadsItsLyricsThenPlays() throws Exception {
        MainActivity main = launch();
        ListView songs = main.findViewById(R.id.lv_hotmusic);
        waitForRows(songs, 10);
        final Song tapped = (Song) songs.getAdapter().getItem(1);
        assertEquals("Midnight Drive", tapped.getTitle());
        tapRow(songs, 1);
        // The lyrics file is expected in the music directory under the name built from artist and
        // title, here Orin Vale and Midnight Drive.
        final File lyrics = new File(FileUtils.getMusicDir() + FileUtils.getFileName("Orin Vale", "Midnight Drive"));
        waitUntil("lyrics downloaded and song playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold together: the lyrics saved, the tapped song object current
                // in the service, and playback running.
                return lyrics.exists() && service.getCurrentSong() == tapped && service.isPlaying();
            }
        });
        assertEquals(1, service.getPosition());
        assertTrue(tapped.getLink().endsWith("/files/audio/tone1.wav"));
        // The downloaded bytes are decoded as UTF-8 and must begin with an opening bracket.
        assertTrue(new String(java.nio.file.Files.readAllBytes(lyrics.toPath()), "UTF-8").startsWith("["));
        assertEquals("Midnight Drive", ((TextView) main.findViewById(R.id.tv_play_bar_title)).getText().toString());

        final Song unreachable = (Song) songs.getAdapter().getItem(2);
        // Appending a suffix to the lyric link makes that download fail, which must not keep the
        // song from playing.
        unreachable.setLyricLink(unreachable.getLyricLink() + ".missing");
        tapRow(songs, 2);
        waitUntil("a song whose lyric download fails still plays", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getCurrentSong() == unreachable;
            }
        });
    }

    @Test
    public void moreButtonsOpenTheirPages() {
        MainActivity main = launch();
        main.findViewById(R.id.txt_moreAlbum).performClick();
        idle();
        assertTrue(fragment(main, "album") instanceof AlbumFragment);
        // Each more button lives on the home page, so the drawer returns home before the next one
        // is pressed.
        choose(main, R.id.nav_home);
        main.findViewById(R.id.txt_moreSinger).performClick();
        idle();
        assertTrue(fragment(main, "singer") instanceof SingerFragment);
        choose(main, R.id.nav_home);
        main.findViewById(R.id.txt_moreMusic).performClick();
        idle();
        assertTrue(fragment(main, "mostplay") instanceof MostPlayFragment);
        assertEquals("Most Played", ((TextView) main.findViewById(R.id.txt_title_bar)).getText().toString());
    }

    @Test
    public void carouselTapLoadsThatAlbumsSongsOnThePlayPage() {
        MainActivity main = launch();
        RecyclerView albums = main.findViewById(R.id.lv_hot_album);
        waitForRows(albums, 6);
        tapItem(albums, 0);
        PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView list = play.getView().findViewById(R.id.lv_songlist);
        waitForRows(list, 3);
        assertEquals(3, count(list));
        assertEquals("Love Under Neon", ((Song) list.getAdapter().getItem(0)).getTitle());

        RecyclerView singers = main.findViewById(R.id.lv_hot_singer);
        waitForRows(singers, 5);
        // The back press hides the play page so the singer carousel underneath can be tapped.
        main.onBackPressed();
        idle();
        tapItem(singers, 1);
        // The play page and its list view are reused, and the row count stays at three, so the
        // test waits for the first row to become the singer's song instead of counting rows.
        waitUntil("singer songs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Midnight Drive".equals(((Song) list.getAdapter().getItem(0)).getTitle());
            }
        });
        assertEquals(3, count(list));
    }
}
