/*
 * Fetches a JSON song list from a URL on a background thread and turns each entry into a Song.
 * doInBackground passes the untyped params to fetchSongs as strings. onPostExecute hands the
 * resulting list to deliverSongs, which a subclass can override to receive it on the UI thread.
 * Fetch and parse errors are printed, and the songs built up to that point are returned.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlevik.musikonline.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListTask extends AsyncTask {

    private ArrayList<Song> songs;
    private Context context;


    @Override
    protected Object doInBackground(Object[] params) {
        // The task is a raw AsyncTask, so the Object[] is copied into a String[]; a non-string
        // argument makes this copy throw ArrayStoreException.
        return fetchSongs(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object object) {
        deliverSongs((ArrayList<Song>) object);
    }

    public SongListTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Song fields are filled as: title = title, lyricLink = lyric_link, artist = singer, link =
     * link_song, imageLink = link_image, duration = playtime.
     */
    protected ArrayList<Song> fetchSongs(String... params) {
        // The first parameter is the URL, and calling with no parameters throws
        // ArrayIndexOutOfBoundsException.
        String url = params[0];
        // A fresh list is made on every call, so the result is never null, even when the fetch
        // fails.
        songs = new ArrayList<>();
        try {
            JSONObject data = JsonFetcher.fetchJson(url);
            try {
                if (data.has("list_songs")) {
                    // The list arrives as a JSON-encoded string inside the object, so it is parsed
                    // a second time. This local array shadows the field, which is why songs are
                    // added through this.songs.
                    JSONArray songs = new JSONArray(data.getString("list_songs"));
                    if (songs != null) {
                        String title = "";
                        String link_lyric = "";
                        String singer = "";
                        String link_song = "";
                        String link_image = "";
                        String views = "";
                        int playtime = 0;

                        for (int i = 0; i < songs.length(); i++) {
                            JSONObject song = songs.getJSONObject(i);
                            // Each field is reset per entry, so a missing key gives an empty
                            // string or zero rather than the previous song's value;
                            // {"title":"A","playtime":240} yields title A, duration 240 and empty
                            // links.
                            title = link_lyric = singer = link_song = link_image = "";
                            views = "";
                            playtime = 0;

                            if (song.has("title")) {
                                title = song.getString("title");

                            }

                            if (song.has("lyric_link")) {
                                link_lyric = song.getString("lyric_link");
                            }

                            if (song.has("singer")) {
                                singer = song.getString("singer");
                            }

                            if (song.has("link_song")) {
                                link_song = song.getString("link_song");
                            }

                            if (song.has("link_image")) {
                                link_image = song.getString("link_image");
                            }

                            if (song.has("views")) {
                                views = song.getString("views");
                            }
                            if (song.has("playtime")) {
                                playtime = song.getInt("playtime");
                            }


                           Song music = new Song();
                            music.setTitle(title);
                            music.setLyricLink(link_lyric);

                            music.setArtist(singer);
                            music.setLink(link_song);
                            music.setDuration(playtime);
                            music.setImageLink(link_image);

                            this.songs.add(music);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop here, and the songs already added are kept.
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This refers to the field, not the parsed array, because the inner declaration is out of
        // scope here.
        return songs;
    }

    /**
     * The base onPostExecute ignores the list, so a subclass must override this to consume it.
     */
    protected void deliverSongs(ArrayList<Song> songs) {
        super.onPostExecute(songs);
    }
}
