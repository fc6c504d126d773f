/*
 * Serves JSON to the song-list tasks as file: URIs of temporary files, then checks the lists they
 * return and the static ApiUrls fields that some of them write. The same five-song array is reused
 * under each songs task's own key. The failure test feeds the four list fetches a missing key, a
 * nonexistent file and a top-level array.
 */
package com.dorlevik.musikonline.songlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlevik.musikonline.AppHost;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.model.TrackMeta;
import com.dorlevik.musikonline.ui.ApiUrls;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The JSON tasks' field mapping, defaults for missing keys, the stop at a bad playtime, the
 * page token, the stored singer/album text, and the empty list on any failure.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListTasksTest extends AppHost {

    /**
     * A has every field, B lacks the string fields, C lacks playtime, D has a non-numeric playtime
     * and E is valid again. Only A, B and C are expected back, so parsing stops at D and never
     * reaches E. The tasks' parser must accept single quotes.
     */
    private static final String SONGS = "[{'title':'A','lyric_link':'la','singer':'S','link_song':'sa',"
            + "'link_image':'ia','playtime':100},{'title':'B','playtime':200},{'title':'C'},"
            + "{'title':'D','playtime':'long'},{'title':'E','playtime':5}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreLists() {
        ApiUrls.listSinger = "[]";
        ApiUrls.listAlbums = "[]";
    }

    private String url(String json) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(json.getBytes("UTF-8"));
        }
        // The tasks take this file: URI as their URL argument.
        return f.toURI().toString();
    }

    @Test
    public void songTasksMapFieldsDefaultMissingKeysAndStopAtBadPlaytime() throws Exception {
        // Each task reads the array under its own key: list_songs, most_play, or most_play nested
        // inside list_singer.
        assertSongs(new SongListTask(app).fetchSongs(url("{'list_songs':" + SONGS + "}")));
        assertSongs(new MostPlayedSongsTask(app).fetchMostPlayedSongs(url("{'most_play':" + SONGS + "}")));
        assertSongs(new MostPlayedFetchTask(app).fetchMostPlayed(
                url("{'list_singer':{'most_play':" + SONGS + "}}")));
    }

    private static void assertSongs(List<Song> songs) {
        assertEquals(3, songs.size());
        Song a = songs.get(0);
        // title, lyric_link, singer, link_song, link_image and playtime become title, lyric link,
        // artist, link, image link and duration. Missing strings become empty, and a missing
        // playtime becomes 0.
        assertEquals("A|la|S|sa|ia|100", a.getTitle() + "|" + a.getLyricLink() + "|" + a.getArtist() + "|"
                + a.getLink() + "|" + a.getImageLink() + "|" + a.getDuration());
        Song b = songs.get(1);
        assertEquals("B|||||200", b.getTitle() + "|" + b.getLyricLink() + "|" + b.getArtist() + "|"
                + b.getLink() + "|" + b.getImageLink() + "|" + b.getDuration());
        assertEquals("C", songs.get(2).getTitle());
        assertEquals(0, songs.get(2).getDuration());
    }

    @Test
    public void mostPlayedStoresSingerAndAlbumTextThatAlbumParsingReads() throws Exception {
        // The inner list_singer and list_albums arrays are stored as JSON text in ApiUrls.
        // listSinger comes back compact with double quotes, and listAlbums is read back through
        // parseAlbumArray.
        new MostPlayedFetchTask(app).fetchMostPlayed(url("{'list_singer':{'most_play':[],"
                + "'list_singer':[{'id_album':'s1'}],'list_albums':[{'id_album':'7','title':'Blue',"
                + "'singer':'S','link_image':'i7'},{'id_album':'8','title':'Red'}]}}"));
        assertEquals("[{\"id_album\":\"s1\"}]", ApiUrls.listSinger);
        List<Album> albums = new AlbumArrayTask(app).parseAlbumArray(ApiUrls.listAlbums);
        assertEquals(2, albums.size());
        // Albums map id_album, title and link_image, and the second album's missing image becomes
        // empty.
        assertEquals("7|Blue|i7", albums.get(0).getId() + "|" + albums.get(0).getName() + "|"
                + albums.get(0).getImageUrl());
        assertEquals("8|Red|", albums.get(1).getId() + "|" + albums.get(1).getName() + "|"
                + albums.get(1).getImageUrl());
    }

    @Test
    public void videoSearchStoresThePageTokenAndDefaultsAMissingVideoId() throws Exception {
        List<TrackMeta> videos = new VideoSearchTask(app).fetchVideoSearch(url("{'nextPageToken':'P2',"
                + "'items':[{'id':{'videoId':'v1'},'snippet':{'title':'T1'}},"
                + "{'id':{'kind':'channel'},'snippet':{'title':'T2'}}]}"));
        assertEquals("P2", ApiUrls.nextPageToken);
        assertEquals(2, videos.size());
        TrackMeta second = videos.get(1);
        // A missing id.videoId gives an empty id, and the thumbnail URL is still built from it,
        // which leaves an empty path segment where the id goes.
        assertEquals("|T2|https://i.ytimg.com/vi//mqdefault.jpg",
                second.getId() + "|" + second.getTitle() + "|" + second.getImageUrl());
        // A response with no items yields an empty list.
        assertEquals(0, new VideoSearchTask(app).fetchVideoSearch(url("{'items':[]}")).size());
        assertEquals("the last page clears it", "", ApiUrls.nextPageToken);
    }

    @Test
    public void channelsMapIdAndImageAndDefaultMissingKeys() throws Exception {
        // Channels map id_channel, title and link_image, and a missing image becomes empty.
        List<TrackMeta> channels = new ChannelFetchTask(app).fetchChannels(url("{'list_channel':["
                + "{'id_channel':'c1','title':'One','link_image':'i1'},{'id_channel':'c2','title':'Two'}]}"));
        assertEquals(2, channels.size());
        assertEquals("c1|One|i1", channels.get(0).getId() + "|" + channels.get(0).getTitle() + "|"
                + channels.get(0).getImageUrl());
        assertEquals("c2|Two|", channels.get(1).getId() + "|" + channels.get(1).getTitle() + "|"
                + channels.get(1).getImageUrl());
    }

    @Test
    public void missingKeyBadBodyOrUnreachableUrlGiveEmptyList() throws Exception {
        String other = url("{'other':[]}");
        String gone = new File(tmp.getRoot(), "gone.json").toURI().toString();
        // A missing key, an unreadable file and a top-level array each make the four list fetches
        // return an empty list rather than null or an exception.
        for (String u : new String[]{other, gone, url("[]")}) {
            assertTrue(new SongListTask(app).fetchSongs(u).isEmpty());
            assertTrue(new MostPlayedSongsTask(app).fetchMostPlayedSongs(u).isEmpty());
            assertTrue(new VideoSearchTask(app).fetchVideoSearch(u).isEmpty());
            assertTrue(new ChannelFetchTask(app).fetchChannels(u).isEmpty());
        }
        // fetchMostPlayed is checked only against the missing file and against the response with
        // no list_singer object.
        assertTrue(new MostPlayedFetchTask(app).fetchMostPlayed(gone).isEmpty());
        assertTrue("no list_singer object", new MostPlayedFetchTask(app).fetchMostPlayed(other).isEmpty());
        assertTrue(new AlbumArrayTask(app).parseAlbumArray("not json").isEmpty());
    }
}
