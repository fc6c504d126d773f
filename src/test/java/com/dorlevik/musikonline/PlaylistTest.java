/*
 * Drives the main screen through Robolectric to check playlist behaviour from the home list down
 * to the database. A song row's more icon opens an options dialog; its entries lead to the
 * add-to-playlist dialog, a share chooser or a download message, and the playlists page reads back
 * what DatabaseHelper stored. Each test starts through AppHost's launch and then reads the latest
 * dialog, toast or started intent from Robolectric shadows. The order of clicks therefore decides
 * which dialog ShadowDialog.getLatestDialog returns, and the helpers act on whatever dialog opened
 * last. Playlist keys are row ids as strings, so the first playlist made in a test is "1".
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.database.DatabaseHelper;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A song's options add it to a new playlist (with the dialog's refusals), share it
 * or show the download message; the playlists page lists, opens and deletes playlists, and a
 * playlist's songs get the playlist options.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends AppHost {

    /**
     * Waits for the home list's first ten rows, then builds the given row's view from the adapter
     * and clicks its more icon. It returns the dialog that click opened. The row is built rather
     * than found on screen, so it works for any loaded index.
     */
    private Dialog songOptions(MainActivity main, int row) {
        ListView songs = main.findViewById(R.id.lv_hotmusic);
        waitForRows(songs, 10);
        songs.getAdapter().getView(row, null, songs).findViewById(R.id.iv_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Acts on the most recently shown dialog, so the create-playlist dialog must be on top. If
     * another dialog opened after it, these lookups would target that one instead.
     */
    private void createPlaylist(String name) {
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edt_playlist)).setText(name);
        create.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void addToANewPlaylistRefusingBadNamesAndDuplicates() {
        MainActivity main = launch();
        Dialog options = songOptions(main, 0);
        assertEquals("Golden Hour", ((TextView) options.findViewById(R.id.txt_title_more)).getText().toString());
        options.findViewById(R.id.txt_addplaylist).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.layout_addplaylist).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // An empty name and a name with an apostrophe are each refused with a toast, and the
        // create dialog stays open for another try.
        createPlaylist("");
        assertEquals("Title Playlist is empty", ShadowToast.getTextOfLatestToast());
        createPlaylist("Rock'n");
        assertEquals("Title not contain symbol special", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        createPlaylist("Road trip");
        // A valid name is accepted and closes the dialog.
        assertTrue(!create.isShowing());

        // The add dialog's list now holds the new playlist. Tapping it stores song 0 under key
        // "1", the first playlist's row id.
        ListView playlists = add.findViewById(R.id.lv_playlist);
        assertEquals(1, count(playlists));
        tapRow(playlists, 0);
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHelper(app).countContents("1"));

        // Adding the same song to the same playlist again is refused with the file_exists text,
        // and the count stays at one.
        songOptions(main, 0).findViewById(R.id.txt_addplaylist).performClick();
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_playlist), 0);
        assertEquals(app.getString(R.string.file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHelper(app).countContents("1"));
    }

    @Test
    public void shareAndDownloadOptions() {
        MainActivity main = launch();
        // The share option starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND intent.
        // Row 1 is "Midnight Drive", and its text ends in the .wav file name.
        songOptions(main, 1).findViewById(R.id.txt_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Midnight Drive", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(".wav"));

        songOptions(main, 1).findViewById(R.id.txt_download).performClick();
        // The download option opens a plain AlertDialog, so its text is read from the framework's
        // message view.
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) message.findViewById(android.R.id.message)).getText().toString();
        assertEquals(app.getString(R.string.message_download), text);
        assertTrue("only the lyrics are stored", text.contains("only a song's lyrics are saved"));
    }

    /**
     * Sets every field DatabaseHelper stores, so songs read back on the playlist page carry a
     * cover link to check. Only the title and singer vary.
     */
    private static Song song(String title, String singer) {
        Song s = new Song();
        s.setTitle(title);
        s.setArtist(singer);
        s.setLink("http://127.0.0.1:8765/files/audio/tone2.wav");
        s.setLyricLink("http://127.0.0.1:8765/files/lyrics/s2.lrc");
        s.setImageLink("http://127.0.0.1:8765/files/images/album2.png");
        s.setDuration(187);
        return s;
    }

    @Test
    public void playlistsPageOpensAndDeletesPlaylists() {
        // Playlists get ids 1 and 2 in creation order. Two songs go to Evening ("1") and one to
        // Gym ("2"), all before launch so the page reads them on its first load.
        DatabaseHelper db = new DatabaseHelper(app);
        db.addPlaylist("Evening");
        db.addPlaylist("Gym");
        for (String title : new String[]{"Harbor Lights", "Riverside"}) {
            Song s = song(title, "Mira Talen");
            s.setPlaylistId("1");
            db.addContent(s);
        }
        Song gym = song("Stone Bridge", "Kesa Dune");
        gym.setPlaylistId("2");
        db.addContent(gym);
        MainActivity main = launch();
        choose(main, R.id.nav_playlist);
        ListView playlists = main.findViewById(R.id.lv_playlist_fr);
        assertEquals(2, count(playlists));
        View row = playlists.getAdapter().getView(0, null, playlists);
        // Row 0 is Evening, and its label counts its two songs.
        assertEquals("2 song", ((TextView) row.findViewById(R.id.inflate_allsong_textsongArtisName_duration)).getText().toString());

        // Tapping a playlist puts a PlayFragment in the content area, listing the playlist's songs
        // in insertion order.
        tapRow(playlists, 0);
        PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView songs = play.getView().findViewById(R.id.lv_songlist);
        waitForRows(songs, 2);
        assertEquals("Riverside", ((Song) songs.getAdapter().getItem(1)).getTitle());
        assertEquals("the saved cover link", "http://127.0.0.1:8765/files/images/album2.png",
                ((Song) songs.getAdapter().getItem(1)).getImageLink());

        // A playlist song's options are a three-item AlertDialog list rather than the home dialog.
        // Item 2 removes the song both from the shown list and from playlist "1".
        songs.getAdapter().getView(1, null, songs).findViewById(R.id.iv_more).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(null, 2, 2);
        idle();
        assertEquals(1, count(songs));
        assertEquals(1, db.countContents("1"));

        // After going back, row 0 is rebuilt by passing the old row as convertView, and its label
        // shows the count dropped to one.
        main.onBackPressed();
        idle();
        row = playlists.getAdapter().getView(0, row, playlists);
        assertEquals("1 song", ((TextView) row.findViewById(R.id.inflate_allsong_textsongArtisName_duration)).getText().toString());
        row = playlists.getAdapter().getView(1, row, playlists);
        assertEquals("Gym", ((TextView) row.findViewById(R.id.inflate_allsong_textsongname)).getText().toString());
        // Gym's more icon opens a PopupWindow. The first item of its menu deletes the playlist.
        row.findViewById(R.id.img_moreicon).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's list sits somewhere inside its content view, so it is found by searching the
        // view tree.
        ListView menu = findList(popup.getContentView());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        assertEquals(1, count(playlists));
        assertEquals(1, db.getPlaylists().size());
        assertEquals("Evening", db.getPlaylists().get(0).getName());
        // Deleting a playlist also removes the songs stored under its key.
        assertEquals("its songs go with it", 0, db.countContents("2"));
    }

    /**
     * Depth-first search that checks the view itself, then each child in order, and returns the
     * first ListView it meets. It returns null when there is none, so the caller's getAdapter
     * would then throw.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
