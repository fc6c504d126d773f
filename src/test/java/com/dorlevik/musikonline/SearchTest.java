/*
 * Checks the search screen. The search icon opens it, a keyword typed into edt_search is submitted
 * as the IME search action, and results appear in lv_result. Results are songs by default, or
 * albums or singers after the matching tab is clicked. Results load asynchronously, so tests poll
 * with waitForRows or waitUntil instead of asserting at once. The keyword field is shared state
 * set by openSearch, which must run before search.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Search songs, albums and singers by keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppHost {

    /**
     * Set by openSearch; it stays null until then, so calling search first would throw.
     */
    private EditText keyword;

    private ListView openSearch(MainActivity main) {
        main.findViewById(R.id.img_search).performClick();
        idle();
        keyword = main.findViewById(R.id.edt_search);
        return main.findViewById(R.id.lv_result);
    }

    /**
     * onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's search key,
     * without clicking any button.
     */
    private void search(String text) {
        keyword.setText(text);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void songsByKeywordThenTapPlays() {
        MainActivity main = launch();
        final ListView results = openSearch(main);
        search("love");
        waitForRows(results, 4);
        assertEquals(4, count(results));
        assertEquals("Lovesick Blues", ((Song) results.getAdapter().getItem(3)).getTitle());
        // Tapping result 2 does not start playback at once. No song is current until its lyric
        // file is stored, so the test polls.
        results.performItemClick(results.getAdapter().getView(2, null, results), 2, 2);
        assertNull("starts once, when its lyric file is stored", service.getCurrentSong());
        waitUntil("the found song plays", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getCurrentSong() != null;
            }
        });
        assertEquals("Falling in Love Again", service.getCurrentSong().getTitle());
        // The service plays from the result list, so its position is the tapped index 2. Next then
        // moves to index 3, "Lovesick Blues".
        assertEquals(2, service.getPosition());
        main.findViewById(R.id.iv_play_bar_next).performClick();
        idleFor(500);
        assertEquals("next plays the next found song", "Lovesick Blues", service.getCurrentSong().getTitle());

        // A keyword with no matches hides the list and shows the empty layout instead.
        search("zzz");
        final View empty = main.findViewById(R.id.layout_empty);
        waitUntil("empty result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE && results.getVisibility() == View.GONE;
            }
        });

        // A keyword containing a space still matches the single song "Summer Rain".
        search("summer rain");
        waitUntil("a keyword with a space", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(results) == 1 && "Summer Rain".equals(((Song) results.getAdapter().getItem(0)).getTitle());
            }
        });
    }

    @Test
    public void emptyKeywordOnlyShowsAToast() {
        MainActivity main = launch();
        ListView results = openSearch(main);
        // An empty keyword only toasts "Nothing" and leaves the result list empty.
        search("");
        idle();
        assertEquals("Nothing", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(results));
    }

    @Test
    public void albumsAndSingersLoadTheirSongsOnThePlayPage() {
        MainActivity main = launch();
        final ListView results = openSearch(main);
        // Clicking a tab runs the search for the text already in the field, with no editor action.
        // "summer" finds two albums, and the second, Summer Rain, opens its songs on the play
        // page.
        keyword.setText("summer");
        main.findViewById(R.id.layout_album).performClick();
        waitForRows(results, 2);
        assertEquals("Summer Rain", ((Album) results.getAdapter().getItem(1)).getName());
        tapRow(results, 1);
        PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView songs = play.getView().findViewById(R.id.lv_songlist);
        waitForRows(songs, 2);
        assertEquals("Last Train Home", ((Song) songs.getAdapter().getItem(1)).getTitle());

        // Singers are listed as Album objects too, so the wait keys on a count of two and the
        // first name, Lio Barrow, to know the album results are gone.
        main.onBackPressed();
        keyword.setText("ro");
        main.findViewById(R.id.layout_singer).performClick();
        waitUntil("two singers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(results) == 2 && results.getAdapter().getItem(0) instanceof Album
                        && "Lio Barrow".equals(((Album) results.getAdapter().getItem(0)).getName());
            }
        });
    }
}
