/*
 * Opens the song, album and singer pages from the drawer and checks their lists, paging,
 * tap-to-play and options. The most played and new songs pages share the lv_mostplay list id, so
 * songPage serves both. The album and singer pages share lv_album, and tapping an entry there
 * swaps in a PlayFragment whose lv_songlist is read by playPageList. Playback is checked by
 * polling AppHost's service until the expected title is current.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Most played, new songs, albums and singers pages. */
@RunWith(RobolectricTestRunner.class)
public class SongPagesTest extends AppHost {

    /**
     * Waits for ten rows, the size of the first page these lists load.
     */
    private ListView songPage(MainActivity main, int item) {
        choose(main, item);
        ListView list = main.findViewById(R.id.lv_mostplay);
        waitForRows(list, 10);
        return list;
    }

    /**
     * Polls because playback starts only after asynchronous loading. Both a null song and a
     * different title keep the wait going.
     */
    private void waitForPlaying(final String title) {
        waitUntil(title + " playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getCurrentSong() != null && title.equals(service.getCurrentSong().getTitle());
            }
        });
    }

    @Test
    public void mostPlayedPagesPlaysAndOpensOptions() {
        MainActivity main = launch();
        ListView list = songPage(main, R.id.nav_mostplay);
        assertEquals("Golden Hour", ((Song) list.getAdapter().getItem(0)).getTitle());
        // Selecting row 9, the last of the first page, makes the list fetch the next page,
        // bringing the total to 14.
        list.setSelection(9);
        waitForRows(list, 14);
        assertEquals("Riverside", ((Song) list.getAdapter().getItem(13)).getTitle());

        // Row 12 comes from the second page. The service position equals that row index, so the
        // player works on the joined list.
        tapRow(list, 12);
        waitForPlaying("Quiet Morning");
        assertEquals(12, service.getPosition());

        View row = list.getAdapter().getView(3, null, list);
        row.findViewById(R.id.iv_more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Love Under Neon", ((TextView) options.findViewById(R.id.txt_title_more)).getText().toString());
    }

    @Test
    public void newSongsNewestFirstAndTapPlays() {
        MainActivity main = launch();
        ListView list = songPage(main, R.id.nav_newsong);
        assertEquals("Last Train Home", ((Song) list.getAdapter().getItem(0)).getTitle());
        tapRow(list, 0);
        waitForPlaying("Last Train Home");
    }

    /**
     * Rebuilding a fragment's view must not append the first page again: each list holds exactly
     * ten rows afterwards, not twenty.
     */
    @Test
    public void recreatedViewsListTheirFirstPageOnce() {
        MainActivity main = launch();
        waitForRows((ListView) main.findViewById(R.id.lv_hotmusic), 10);
        recreateView(main, fragment(main, "home"));
        ListView home = main.findViewById(R.id.lv_hotmusic);
        waitForRows(home, 10);
        assertEquals(10, count(home));
        for (String page : new String[]{"mostplay", "newsong"}) {
            // Maps each page name to its drawer item.
            songPage(main, "mostplay".equals(page) ? R.id.nav_mostplay : R.id.nav_newsong);
            recreateView(main, fragment(main, page));
            ListView list = main.findViewById(R.id.lv_mostplay);
            waitForRows(list, 10);
            assertEquals(page, 10, count(list));
        }
    }

    /**
     * The play page fills the whole content area, so it is looked up by android.R.id.content.
     */
    private ListView playPageList(MainActivity main) {
        PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return play.getView().findViewById(R.id.lv_songlist);
    }

    @Test
    public void albumTapLoadsItsSongs() {
        MainActivity main = launch();
        choose(main, R.id.nav_album);
        RecyclerView albums = main.findViewById(R.id.lv_album);
        waitForRows(albums, 6);
        // The sixth album has two songs, and the first of them is titled Summer Rain.
        tapItem(albums, 5);
        ListView songs = playPageList(main);
        waitForRows(songs, 2);
        assertEquals("Summer Rain", ((Song) songs.getAdapter().getItem(0)).getTitle());
        assertEquals(2, count(songs));
    }

    @Test
    public void singerTapLoadsTheirSongs() {
        MainActivity main = launch();
        choose(main, R.id.nav_singer);
        RecyclerView singers = main.findViewById(R.id.lv_album);
        waitForRows(singers, 5);
        // The first singer has five songs; the last row confirms the artist, Mira Talen.
        tapItem(singers, 0);
        ListView songs = playPageList(main);
        waitForRows(songs, 5);
        assertEquals(5, count(songs));
        assertEquals("Mira Talen", ((Song) songs.getAdapter().getItem(4)).getArtist());
    }
}
