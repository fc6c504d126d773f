/*
 * Downloads a JSON object from the URL given to execute and turns its list_singer array into Album
 * objects that represent singers. fetchSingers runs inside doInBackground and reads id_singer,
 * title and link_image from each entry, with an empty singer slot. The list is kept in the singers
 * field and returned. onPostExecute hands it to onSingersLoaded, which logs its size.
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

public class SingerFetchTask extends AsyncTask {
    private Context context;
    private ArrayList<Album> singers;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchSingers(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public SingerFetchTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Download and JSON errors are printed instead of thrown. The result is empty when fetching
     * fails or list_singer is missing. When a bad entry is met, the result holds the entries
     * before it.
     */
    protected ArrayList<Album> fetchSingers(String... params) {
        String singer_id = "";
        String title = "";
        String image = "";
        String str = params[0];
        this.singers = new ArrayList<>();
        try {
            JSONObject json_data = JsonFetcher.fetchJson(str);
            try {
                if (json_data.has("list_singer")) {
                    // list_singer is re-parsed from its text, so here it must be an array or a
                    // string that holds one.
                    JSONArray json_array = new JSONArray(json_data.getString("list_singer"));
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
                            // The empty third argument fills Album's singer slot, matching
                            // SingerArrayTask.
                            this.singers.add(new Album(singer_id, title, "", image));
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
        return this.singers;
    }

    @Override
    protected void onPostExecute(Object result) {
        onSingersLoaded((ArrayList) result);
    }

    /**
     * Receives the singers on the UI thread when overridden. The base version logs only the count.
     */
    protected void onSingersLoaded(ArrayList<Album> result) {
        super.onPostExecute(result);
        Log.d("test_json", "Size Singer: " + result.size());
    }
}
