/*
 * Shows songs with cover, title and artist in a ListView, and marks the row at the static
 * selectedPosition with an animated equalizer. The more button on each row passes its position to
 * an optional SongSelectListener, which the owner sets through setItemClickListener and which
 * decides what to do with it.
 */
package com.dorlevik.musikonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.model.Song;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class PlaylistSongAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances, with -1 marking no row. Rows compare against it when
     * bound, so a change shows only after rows are rebound.
     */
    public static int selectedPosition = -1;

    private ArrayList<Song> songs;
    private Context context;
    /**
     * May stay null, in which case more-button taps are ignored.
     */
    private SongSelectListener itemClickListener;

    public PlaylistSongAdapter(Context context, ArrayList<Song> songs) {
        this.songs = songs;
        this.context = context;
    }

    public void setItemClickListener(SongSelectListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int i) {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PlaylistSongViewHolder holder;

        // A new row is inflated and its holder stored in the tag; a recycled row fetches the
        // stored holder instead.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_music, viewGroup, false);
            holder = new PlaylistSongViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PlaylistSongViewHolder) view.getTag();
        }

        if (position == PlaylistSongAdapter.selectedPosition) {
            holder.equalizer.setVisibility(View.VISIBLE);
            // Called on every bind of the selected row, even while it is already animating.
            holder.equalizer.animateBars();
        } else {
            if(holder.equalizer.isAnimating()) {
                holder.equalizer.stopBars();
            }
            holder.equalizer.setVisibility(View.INVISIBLE);
        }

        final Song song = songs.get(position);
        // The default cover shows until the song's image has loaded.
        Glide.with(context).load(song.getImageLink())
                .placeholder(R.drawable.default_cover)
                .into(holder.cover);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // A new listener is set on each bind, so a recycled button reports the position it now
        // shows. itemClickListener is read at click time.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onMoreClicked(position);
                }
            }
        });

        // Every row but the last gets a divider; with 3 songs, rows 0 and 1 have one.
        holder.divider.setVisibility(isNotLastPosition(position) ? View.VISIBLE : View.GONE);

        return view;
    }

    private boolean isNotLastPosition(int position) {
        return position != songs.size() - 1;
    }

    public static class PlaylistSongViewHolder {
        @ViewId(R.id.iv_cover)
        ImageView cover;

        @ViewId(R.id.tv_title)
        TextView title;

        @ViewId(R.id.tv_artist)
        TextView artist;

        @ViewId(R.id.iv_more)
        ImageView moreButton;

        @ViewId(R.id.v_divider)
        View divider;

        @ViewId(R.id.equalizer_view)
        EqualizerView equalizer;

        public PlaylistSongViewHolder(View itemView) {
            ViewInjector.inject(this, itemView);
        }
    }

}
