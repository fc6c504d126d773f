/*
 * Parses JSON array text already in memory into singer entries, stored as Album objects, on a
 * background thread with no network access. The text is the first execute argument.
 * parseSingerArray reads id_singer, title and link_image from each element. The list is kept in
 * the singers field and becomes the task result. onPostExecute passes it to onSingersParsed, which
 * logs its size.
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

public class SingerArrayTask extends AsyncTask {
    private Context context;
    private ArrayList<Album> singers;

    @Override
    protected Object doInBackground(Object[] params) {
        // execute passes its arguments as an Object array; each must be a String, or this copy fails.
        return parseSingerArray(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public SingerArrayTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only params[0] is used, and it is read outside the try. Invalid text or a non-object element
     * is caught and printed, and the singers parsed before it are returned; for example, invalid
     * text gives an empty list.
     */
    protected ArrayList<Album> parseSingerArray(String... params) {
        String singer_id = "";
        String title = "";
        String image = "";
        String str = params[0];
        this.singers = new ArrayList<>();
        try {
            JSONArray json_array = new JSONArray(str);
            if (json_array != null) {
                // Locals are reset for each element, so a missing key gives its default.
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject objTrack = json_array.getJSONObject(i);
                    singer_id = title = image = "";
                    if (objTrack.has("id_singer")) {
                        singer_id = objTrack.getString("id_singer");
                    }
                    if (objTrack.has("title")) {
                        title = objTrack.getString("title");
                    }
                    if (objTrack.has("link_image")) {
                        image = objTrack.getString("link_image");
                    }
                    // Singers use the Album constructor in the same argument order as
                    // AlbumArrayTask, with the singer slot left empty.
                    this.singers.add(new Album(singer_id, title, "", image));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return this.singers;
    }

    @Override
    protected void onPostExecute(Object result) {
        onSingersParsed((ArrayList) result);
    }

    /**
     * Subclasses override this to use the singers on the UI thread. The base version logs the
     * count.
     */
    protected void onSingersParsed(ArrayList<Album> result) {
        super.onPostExecute(result);
        Log.d("test_json", "Size Singer: " + result.size());
    }
}
