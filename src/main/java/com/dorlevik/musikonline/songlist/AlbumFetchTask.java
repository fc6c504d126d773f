/*
 * Downloads a JSON object from the URL given as the first execute argument and turns its
 * list_albums entries into Album objects off the UI thread. fetchAlbums gets the response from
 * JsonFetcher.fetchJson, logs it, and reads id_album, title, singer and link_image from each
 * entry. The list is kept in the albums field and returned from doInBackground. onPostExecute then
 * passes it to onAlbumsLoaded, which logs its size.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlevik.musikonline.model.Album;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFetchTask extends AsyncTask {
    private ArrayList<Album> albums;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAlbums(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public AlbumFetchTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Network and parse failures are printed rather than thrown, so the caller gets a list back
     * instead of an exception. The list is empty when the request fails or list_albums is absent.
     * When an element is bad, the list holds the albums before it.
     */
    protected ArrayList<Album> fetchAlbums(String... params) {
        String id_album = "";
        String title = "";
        String singer = "";
        String image = "";
        String str = params[0];
        this.albums = new ArrayList<>();
        try {
            JSONObject json_data = JsonFetcher.fetchJson(str);
            Log.d("test_json", "" + json_data);
            try {
                if (json_data.has("list_albums")) {
                    // getString returns the value as JSON text, which is parsed again here. So
                    // list_albums may be a nested array or a string that holds one.
                    JSONArray json_array = new JSONArray(json_data.getString("list_albums"));
                    if (json_array != null) {
                        // Locals are reset for each element, so a missing key gives its default.
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject objTrack = json_array.getJSONObject(i);
                            id_album = title = singer = image = "";
                            if (objTrack.has("id_album")) {
                                id_album = objTrack.getString("id_album");
                            }
                            if (objTrack.has("title")) {
                                title = objTrack.getString("title");
                            }
                            if (objTrack.has("singer")) {
                                singer = objTrack.getString("singer");
                            }
                            if (objTrack.has("link_image")) {
                                image = objTrack.getString("link_image");
                            }
                            this.albums.add(new Album(id_album, title, singer, image));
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
        return this.albums;
    }

    @Override
    protected void onPostExecute(Object result) {
        onAlbumsLoaded((ArrayList) result);
    }

    /**
     * Subclasses override this to get the albums on the UI thread. The base version logs only the
     * count.
     */
    protected void onAlbumsLoaded(ArrayList<Album> result) {
        super.onPostExecute(result);
        Log.d("test_json", "Size Album: " + result.size());
    }
}
