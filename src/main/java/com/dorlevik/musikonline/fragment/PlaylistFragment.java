/*
 * Shows the playlists saved in DatabaseHelper, or an empty layout when there are none. Tapping one
 * turns off remote paging, points ApiUrls at that playlist's id and artwork, and gives its stored
 * contents to the PlaybackListener set through setListener. The static playlists and
 * playlistAdapter expose the loaded list to other code.
 */
package com.dorlevik.musikonline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.AllSongsAdapter;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.database.DatabaseHelper;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.model.Playlist;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment implements  SongSelectListener{

    private  View rootView;
    private ListView listView;
    public static String selectedName = "";
    private PlaybackListener listener;
    private  DatabaseHelper store;
    public static ArrayList<Playlist> playlists;
    public static AllSongsAdapter playlistAdapter;
    private  LinearLayout emptyLayout;
    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * The listener may be left null; taps then only update ApiUrls.
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_playlist_fr,null);
        bindViews();
        // Created before loadPlaylists, which reads from it; the item click handler also uses it
        // to fetch a playlist's contents.
        store = new DatabaseHelper(getActivity());
        loadPlaylists();

        try
        {
             MusicApplication.getInstance().trackScreen("Playlist");
        }
        catch (Exception ex)
        {
            MusicApplication.getInstance().trackException(ex);
        }
        return  rootView;
    }

    private void loadPlaylists(){
        playlists = store.getPlaylists();
        // If the result is null or empty, no adapter is set and the empty layout is shown instead.
        if(playlists!=null && playlists.size()>0) {
            playlistAdapter = new AllSongsAdapter(getActivity(),
                    0, playlists);
            listView.setAdapter(playlistAdapter);
        }else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
    private void bindViews(){
        listView = rootView.findViewById(R.id.lv_playlist_fr);
        emptyLayout = rootView.findViewById(R.id.layout_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing this flag makes PlayFragment's load-more end at once, because a saved
                // playlist is delivered whole.
                ApiUrls.hasMorePages = false;
                if(playlists!=null && playlists.size()>0)
                {
                    ApiUrls.playlistId = playlists.get(position).getId();
                    ApiUrls.baseUrl = playlists.get(position).getArtwork();
                }
                if (listener != null)
                    listener.onSongsLoaded(store.getContents(playlists.get(position).getId()));
            }
        });
    }

    @Override
    public void onMoreClicked(int position) {
    }

    @Override
    public void onSongDeleted(Song song) {
    }
}
