/*
 * Tests DatabaseHelper directly, without the UI. Playlists are written by title and read back with
 * that title as the name and the row id as the id. Each song row is keyed by the song's playlistId
 * string. Each test pairs writes through addPlaylist and addContent with reads through
 * getPlaylists, getContents and countContents.
 */
package com.dorlevik.musikonline.database;

import static org.junit.Assert.assertEquals;

import com.dorlevik.musikonline.AppHost;
import com.dorlevik.musikonline.model.Playlist;
import com.dorlevik.musikonline.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The playlist store: the positional column mapping both ways, the playlist key taken from
 * playlistId, apostrophe replacement, and the deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest extends AppHost {

    /**
     * Gives each field a different value, so a column read into the wrong field shows up in the
     * joined string below.
     */
    private static Song song(String key, String title) {
        Song s = new Song();
        s.setPlaylistId(key);
        s.setTitle(title);
        s.setImageLink("img");
        s.setLink("stream");
        s.setLyricLink("lyric");
        s.setDuration(215);
        s.setArtist("Singer");
        return s;
    }

    @Test
    public void playlistsReadTitleAsNameAndRowIdAsId() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addPlaylist("Road");
        db.addPlaylist("Night");
        List<Playlist> playlists = db.getPlaylists();
        assertEquals(2, playlists.size());
        // Ids follow insertion order, 1 then 2.
        assertEquals("Road|1", playlists.get(0).getName() + "|" + playlists.get(0).getId());
        assertEquals("Night|2", playlists.get(1).getName() + "|" + playlists.get(1).getId());
        db.deletePlaylist(playlists.get(0).getId());
        playlists = db.getPlaylists();
        assertEquals(1, playlists.size());
        assertEquals("Night", playlists.get(0).getName());
    }

    @Test
    public void contentIsKeyedByPlaylistIdWithApostrophesReplaced() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addContent(song("Road", "Don't Stop"));
        db.addContent(song("Road", "Other"));
        // An apostrophe is stored as a hyphen, so key Rock'n is counted under Rock-n. The title
        // "Don't Stop" likewise comes back as "Don-t Stop".
        db.addContent(song("Rock'n", "Third"));
        assertEquals(2, db.countContents("Road"));
        assertEquals(1, db.countContents("Rock-n"));
        assertEquals(0, db.countContents("Night"));
        Song s = db.getContents("Road").get(0);
        assertEquals("Don-t Stop|img|stream|lyric|215|Singer", s.getTitle() + "|" + s.getImageLink() + "|"
                + s.getLink() + "|" + s.getLyricLink() + "|" + s.getDuration() + "|" + s.getArtist());
    }

    @Test
    public void deletesRemoveContentByPathAcrossPlaylistsAndByPlaylistKey() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addContent(song("Road", "Shared"));
        db.addContent(song("Night", "Shared"));
        db.addContent(song("Night", "Kept"));
        db.addContent(song("Day", "Gone"));
        // deleteContentByTitle removes the title from every playlist: both Shared rows go, leaving
        // Road empty and Night holding only Kept.
        db.deleteContentByTitle("Shared");
        assertEquals(0, db.countContents("Road"));
        assertEquals(1, db.countContents("Night"));
        assertEquals("Kept", db.getContents("Night").get(0).getTitle());
        // deletePlaylist also removes content stored under that key, even though no playlist row
        // has that id.
        db.deletePlaylist("Day");
        assertEquals(0, db.countContents("Day"));
        assertEquals(1, db.countContents("Night"));
    }
}
