/*
 * Fetches a JSON object from the URL passed to execute and turns its top-level most_play array
 * into Song objects on a background thread. fetchMostPlayedSongs logs the URL, downloads through
 * JsonFetcher.fetchJson, and fills each Song with title, lyric link, singer, song link, image link
 * and playtime. The list is kept in the songs field and returned from doInBackground.
 * onPostExecute then hands it to onSongsLoaded, the hook that subclasses override.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlevik.musikonline.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostPlayedSongsTask extends AsyncTask {
    private Context context;
    private ArrayList<Song> songs;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchMostPlayedSongs(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public MostPlayedSongsTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Failures are printed, never thrown. A failed download or a missing most_play gives an empty
     * list. A bad element gives the songs parsed before it.
     */
    protected ArrayList<Song> fetchMostPlayedSongs(String... params) {
        String title = "";
        String artist = "";
        String streamUrl = "";
        String lyricUrl = "";
        String image = "";
        String str = params[0];
        Log.d("test_json", "" + str);
        this.songs = new ArrayList<>();
        try {
            JSONObject json_data = JsonFetcher.fetchJson(str);
            // Declared outside the loop and reset to 0 for each song, so a song without "playtime"
            // gets 0.
            int playtime = 0;
            try {
                if (json_data.has("most_play")) {
                    // most_play is parsed again from its text form, so either a nested array or a
                    // string that holds one is accepted.
                    JSONArray json_array = new JSONArray(json_data.getString("most_play"));
                    if (json_array != null) {
                        // String fields are reset too, so a missing key gives "".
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
                            if (objTrack.has("views")) {
                                objTrack.getString("views");
                            }
                            // getInt accepts a number or a numeric string such as "215". Any other
                            // value throws JSONException, which ends the loop with the songs added
                            // so far.
                            if (objTrack.has("playtime")) {
                                playtime = objTrack.getInt("playtime");
                            }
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        return this.songs;
    }

    @Override
    protected void onPostExecute(Object result) {
        onSongsLoaded((ArrayList) result);
    }

    /**
     * Runs on the UI thread with the parsed songs. The base version does nothing more.
     */
    protected void onSongsLoaded(ArrayList<Song> result) {
        super.onPostExecute(result);
    }
}
