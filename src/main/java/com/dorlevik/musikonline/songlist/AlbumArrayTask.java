/*
 * Parses JSON array text that is already in memory into Album objects on a background thread, with
 * no network access. The caller passes the text as the first execute argument. doInBackground
 * turns the arguments into a String array, and parseAlbumArray reads id_album, title, singer and
 * link_image from each element. The list is kept in the albums field and becomes the task result.
 * onPostExecute hands it to onAlbumsParsed, which logs its size.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlevik.musikonline.model.Album;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumArrayTask extends AsyncTask {
    private ArrayList<Album> albums;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        // execute passes its arguments as an Object array; each must be a String, or this copy fails.
        return parseAlbumArray(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public AlbumArrayTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only params[0] is read, and reading it happens outside the try, so an empty call throws
     * instead of returning. Malformed text or a non-object element is caught and printed, and the
     * list built so far is returned. For example, an array whose third element is a number yields
     * two albums.
     */
    protected ArrayList<Album> parseAlbumArray(String... params) {
        String id_album = "";
        String title = "";
        String singer = "";
        String image = "";
        String str = params[0];
        this.albums = new ArrayList<>();
        try {
            JSONArray json_array = new JSONArray(str);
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
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return this.albums;
    }

    @Override
    protected void onPostExecute(Object result) {
        onAlbumsParsed((ArrayList) result);
    }

    /**
     * Subclasses override this to receive the parsed albums on the UI thread. The base version
     * only logs the count.
     */
    protected void onAlbumsParsed(ArrayList<Album> result) {
        super.onPostExecute(result);
        Log.d("test_json", "Size Album: " + result.size());
    }
}
