/*
 * Fetches a JSON object from the URL given to execute and reads the most_play array nested inside
 * its list_singer object into Song objects. These songs are the task result. After the songs are
 * read, the list_singer and list_albums values of that same inner object are copied as text into
 * static fields of ApiUrls, which is the state this task shares with other code. Both steps run in
 * one try, so a download or JSON error before the copy leaves those fields unchanged.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostPlayedFetchTask extends AsyncTask {
    private ArrayList<Album> albums;
    private Context context;
    private ArrayList<Album> singers;
    private ArrayList<Song> songs;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchMostPlayed(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public MostPlayedFetchTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Any JSONException inside the loop, such as a non-numeric playtime, ends parsing and skips
     * the ApiUrls updates. The songs already added are still returned.
     */
    protected ArrayList<Song> fetchMostPlayed(String... params) {
        String title = "";
        String artist = "";
        String streamUrl = "";
        String lyricUrl = "";
        String image = "";
        String str = params[0];
        // Stays empty when the response has no list_singer object, so nothing below is read.
        JSONObject jsonSinger = new JSONObject();
        this.songs = new ArrayList<>();
        this.albums = new ArrayList<>();
        this.singers = new ArrayList<>();
        // Reset for each song, so a song without playtime gets 0 rather than the previous song's
        // value.
        int playtime = 0;
        try {
            JSONObject json_data = JsonFetcher.fetchJson(str);
            if (json_data.has("list_singer")) {
                // list_singer is re-parsed from its text, so it must be an object or a string that
                // holds one. An array here throws, and the method returns an empty list.
                jsonSinger = new JSONObject(json_data.getString("list_singer"));
                if (jsonSinger.has("most_play")) {
                    JSONArray json_array = new JSONArray(jsonSinger.getString("most_play"));
                    if (json_array != null) {
                        // Locals are reset for each element, so a missing key gives its default.
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject objTrack = json_array.getJSONObject(i);
                            title = lyricUrl = artist = streamUrl = image = "";
                            playtime = 0;
                            if (objTrack.has("title")) {
                                title = objTrack.getString("title");
                            }
                            if (objTrack.has("lyric_link")) {
                                lyricUrl = objTrack.getString("lyric_link");
                            }
                            if (objTrack.has("singer")) {
                                artist = objTrack.getString("singer");
                            }
                            if (objTrack.has("link_song")) {
                                streamUrl = objTrack.getString("link_song");
                            }
                            if (objTrack.has("link_image")) {
                                image = objTrack.getString("link_image");
                            }
                            if (objTrack.has("playtime")) {
                                playtime = objTrack.getInt("playtime");
                            }
                            // Each field comes from the entry or from its reset default.
                            // setDuration receives the raw playtime number in whatever unit the
                            // server sends.
                            Song song = new Song();
                            song.setTitle(title);
                            song.setLyricLink(lyricUrl);
                            song.setArtist(artist);
                            song.setLink(streamUrl);
                            song.setDuration(playtime);
                            song.setImageLink(image);
                            this.songs.add(song);
                        }
                    }
                }
            }
            // These checks read jsonSinger, which stays empty when list_singer was missing, so the
            // ApiUrls fields then keep their earlier values. getString stores the value as text;
            // for example, a nested array becomes its JSON text.
            if (jsonSinger.has("list_singer")) {
                ApiUrls.listSinger = jsonSinger.getString("list_singer");
            }
            if (jsonSinger.has("list_albums")) {
                ApiUrls.listAlbums = jsonSinger.getString("list_albums");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return this.songs;
    }
}
