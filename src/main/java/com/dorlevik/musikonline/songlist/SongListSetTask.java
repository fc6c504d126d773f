/*
 * Passes a song list given to execute straight through as the task result and keeps it in the
 * songs field; no parsing or network work is done.
 */
package com.dorlevik.musikonline.songlist;

import android.os.AsyncTask;

import com.dorlevik.musikonline.model.Song;

import java.util.ArrayList;

public class SongListSetTask extends AsyncTask {
    private ArrayList<Song> songs = new ArrayList<>();

    @Override
    protected Object doInBackground(Object[] params) {
        // Each argument must be an ArrayList, or the copy into an ArrayList array throws
        // ArrayStoreException.
        return setSongs(java.util.Arrays.copyOf(params, params.length, ArrayList[].class));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first list is used, and it is stored by reference, not copied.
     */
    protected ArrayList<Song> setSongs(ArrayList<Song>... params) {
        this.songs = params[0];
        return this.songs;
    }
}
