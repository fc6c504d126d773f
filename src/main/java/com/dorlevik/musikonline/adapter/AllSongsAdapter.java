/*
 * Lists playlists in a ListView, showing each one's name and a song count read from
 * DatabaseHelper, and gives every row a popup menu whose delete item removes that playlist. The
 * songs field is the same list handed to the ArrayAdapter superclass, so removing an entry from it
 * changes what the adapter shows once notifyDataSetChanged runs.
 */
package com.dorlevik.musikonline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.database.DatabaseHelper;
import com.dorlevik.musikonline.model.Playlist;

import java.util.ArrayList;

public class AllSongsAdapter extends ArrayAdapter<Playlist> {

    private Context context;
    private DatabaseHelper repository;
    private ArrayList<Playlist> songs;

    public AllSongsAdapter(Context context, int textViewResourceId,
                           ArrayList<Playlist> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        songs = objects;
        // A single helper per adapter serves both the count query in getView and the delete action
        // in the popup menu.
        repository = new DatabaseHelper(context);
    }

    @NonNull
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is offered. A recycled row gets a fresh
        // click listener below, so its menu acts on the position it now shows.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.inflate_allsongsitem, null);
        }
        TextView textName = view.findViewById(R.id.inflate_allsong_textsongname);
        TextView textArtistNameDuration = view.findViewById(R.id.inflate_allsong_textsongArtisName_duration);
        ImageView imgMoreIcon = view.findViewById(R.id.img_moreicon);
        imgMoreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.list_item_option_playlist, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete:
                                try {
                                    // The database row is deleted first, by playlist id. If that
                                    // throws, the list entry is kept and the exception is dropped,
                                    // so the list still matches the database.
                                    repository.deletePlaylist(songs.get(position).getId());
                                    songs.remove(position);
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            default:
                                break;
                        }
                        return true;
                    }
                });

            }
        });
        textName.setText(songs.get(position).getName());
        // Runs one count query for each bound row; a playlist with 3 entries shows as "3 song".
        textArtistNameDuration.setText(repository.countContents(songs.get(position).getId()) + " song");
        return view;
    }
}
