/*
 * Fetches a video search response from the URL given to execute and records its page token in
 * ApiUrls.nextPageToken for other code to read. Each item becomes a TrackMeta with the video id
 * from id.videoId, the title from snippet.title, and a thumbnail address derived from the id. The
 * list is kept in the videos field and returned from doInBackground. No onPostExecute override
 * appears here, so the result goes to AsyncTask's default unless a subclass handles it.
 */
package com.dorlevik.musikonline.songlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.model.TrackMeta;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchTask extends AsyncTask {
    private Context context;
    private ArrayList<TrackMeta> videos;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchVideoSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public VideoSearchTask(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * The token is updated before any item is parsed. So a bad item still leaves the new token in
     * place, and the method returns the videos read before that item.
     */
    protected ArrayList<TrackMeta> fetchVideoSearch(String... params) {
        String video_id = "";
        String title = "";
        String str = params[0];
        Log.d("test_json", "" + str);
        this.videos = new ArrayList<>();
        try {
            JSONObject json_data = JsonFetcher.fetchJson(str);
            try {
                // Stored statically; a response without a token, the last page, clears it.
                if (json_data.has("nextPageToken")) {
                    ApiUrls.nextPageToken = json_data.getString("nextPageToken");
                    Log.d("test_url", "" + ApiUrls.nextPageToken);
                } else {
                    ApiUrls.nextPageToken = "";
                }
                if (json_data.has("items")) {
                    JSONArray json_array = new JSONArray(json_data.getString("items"));
                    if (json_array != null) {
                        // Locals are reset for each element, so a missing key gives its default.
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject objTrack = json_array.getJSONObject(i);
                            video_id = title = "";
                            if (objTrack.has("id")) {
                                // id and snippet are nested objects re-parsed from their text. An
                                // item whose id has no videoId keeps an empty id.
                                JSONObject idObject = new JSONObject(objTrack.getString("id"));
                                if (idObject.has("videoId")) {
                                    video_id = idObject.getString("videoId");
                                    Log.d("test_url", "" + video_id);
                                }
                            }
                            if (objTrack.has("snippet")) {
                                JSONObject snippetObject = new JSONObject(objTrack.getString("snippet"));
                                if (snippetObject.has("title")) {
                                    title = snippetObject.getString("title");
                                }
                            }
                            TrackMeta video = new TrackMeta();
                            video.setId(video_id);
                            video.setTitle(title);
                            // The thumbnail address is built from video_id alone. An item without
                            // a videoId still gets an address, with an empty id segment.
                            video.setImageUrl("https://i.ytimg.com/vi/" + video_id + "/mqdefault.jpg");
                            this.videos.add(video);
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
        return this.videos;
    }
}
