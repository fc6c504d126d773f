/*
 * Fetches a JSON object from the URL passed to execute and builds a TrackMeta for each entry of
 * its list_channel array. Each TrackMeta gets its id from id_channel, its title from title and its
 * image URL from link_image. fetchChannels does the work inside doInBackground, keeps the list in
 * the channels field and returns it as the task result. The result reaches AsyncTask's default
 * onPostExecute, so a caller needs its own override to use it.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlevik.musikonline.model.TrackMeta;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFetchTask extends AsyncTask {
    private ArrayList<TrackMeta> channels;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchChannels(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public ChannelFetchTask(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns an empty list when the download or the top-level parse fails, or when list_channel
     * is absent. A bad element stops the loop, but the channels added before it are kept and
     * returned.
     */
    protected ArrayList<TrackMeta> fetchChannels(String... params) {
        String title = "";
        String channel_id = "";
        String image_url = "";
        String str = params[0];
        this.channels = new ArrayList<>();
        try {
            JSONObject json_data = JsonFetcher.fetchJson(str);
            try {
                if (json_data.has("list_channel")) {
                    // The array is re-parsed from the text that getString gives, so a nested array
                    // and a string holding one both work.
                    JSONArray json_array = new JSONArray(json_data.getString("list_channel"));
                    if (json_array != null) {
                        // Locals are reset for each element, so a missing key gives its default.
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject objTrack = json_array.getJSONObject(i);
                            channel_id = title = image_url = "";
                            if (objTrack.has("id_channel")) {
                                channel_id = objTrack.getString("id_channel");
                            }
                            if (objTrack.has("title")) {
                                title = objTrack.getString("title");
                            }
                            if (objTrack.has("link_image")) {
                                image_url = objTrack.getString("link_image");
                            }
                            // TrackMeta is filled through setters. Any field not set here keeps
                            // whatever default TrackMeta gives it.
                            TrackMeta channel = new TrackMeta();
                            channel.setId(channel_id);
                            channel.setTitle(title);
                            channel.setImageUrl(image_url);
                            this.channels.add(channel);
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
        return this.channels;
    }
}
