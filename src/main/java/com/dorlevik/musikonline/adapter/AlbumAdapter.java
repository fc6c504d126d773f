/*
 * Album grid built on ArtistGridAdapter's holders and paging; it adds only the tap, which writes
 * the album's song-list address into ApiUrls.streamLink and then asks the listener to open the
 * play page, which reads that field.
 */
package com.dorlevik.musikonline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

/**
 * The album grid: ArtistGridAdapter's paging and rows, where a tap loads the album's songs.
 */
public class AlbumAdapter extends ArtistGridAdapter {

    private ArrayList<Album> albums;
    private PlaybackListener listener;

    public AlbumAdapter(Context context, ArrayList<Album> albums, RecyclerView recyclerView,
                        PlaybackListener listener) {
        super(context, albums, recyclerView, listener);
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only ArtistViewHolder rows get the tap; any other holder the superclass returns is
        // passed through unchanged.
        final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder instanceof ArtistViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the album still matches the row after
                    // items shift.
                    ApiUrls.streamLink = ApiUrls.ALBUM_URL + "?id_album=" + albums.get(holder.getAdapterPosition()).getId();
                    listener.onShowPlayPage(true);
                }
            });
        }
        return holder;
    }
}
