/*
 * Shows playlists with their song counts from DatabaseHelper in the same row layout as
 * AllSongsAdapter, but hides the more icon so rows offer no menu, and paints the name black and
 * the count gray.
 */
package com.dorlevik.musikonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.database.DatabaseHelper;
import com.dorlevik.musikonline.model.Playlist;

import java.util.ArrayList;

public class AllSongsSummaryAdapter extends ArrayAdapter<Playlist> {

    private Context context;
    private DatabaseHelper repository;
    private ArrayList<Playlist> songs;

    public AllSongsSummaryAdapter(Context context, int textViewResourceId,
                                  ArrayList<Playlist> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        songs = objects;
        // This helper is used only for the per-row content counts.
        repository = new DatabaseHelper(context);
    }

    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.inflate_allsongsitem, null);
        }
        ImageView imgMoreIcon = view.findViewById(R.id.img_moreicon);
        // GONE rather than INVISIBLE, so the icon takes up no room in the row.
        imgMoreIcon.setVisibility(View.GONE);
        TextView textName = view.findViewById(R.id.inflate_allsong_textsongname);
        TextView textArtistNameDuration = view.findViewById(R.id.inflate_allsong_textsongArtisName_duration);

        textName.setTextColor(Color.BLACK);

        textName.setText(songs.get(position).getName());
        // Runs one count query for each bound row; a playlist with 5 entries reads "5 song".
        textArtistNameDuration.setText(repository.countContents(songs.get(position).getId()) + " song");
        textArtistNameDuration.setTextColor(Color.GRAY);
        return view;
    }

}
