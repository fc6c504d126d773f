/*
 * Shows songs in a ListView using its own row layout, with cover, title, artist and an equalizer
 * on the row at the static selectedPosition. The more button opens a SongOptionsDialog, choosing
 * between single-song options and playlist options from the global ApiUrls.hasPlayList flag.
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
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.SongOptionsDialog;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances, with -1 selecting no row. Rows pick up a new value only
     * when rebound.
     */
    public static int selectedPosition = -1;

    private ArrayList<Song> songs;
    private Context context;

    public SongListAdapter(Context context, ArrayList<Song> songs) {
        this.songs = songs;
        this.context = context;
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
        SongListViewHolder holder;

        if (view == null) {
            // The row is inflated into the parent without being attached, then tagged with its
            // holder so recycling skips the lookups.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_songlist, viewGroup, false);
            holder = new SongListViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SongListViewHolder) view.getTag();
        }

        if (position == selectedPosition) {
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            // A recycled row that was animating is stopped before it is hidden.
            if(holder.equalizer.isAnimating()) {
                holder.equalizer.stopBars();
            }
            holder.equalizer.setVisibility(View.INVISIBLE);
        }

        // Declared final so the click listener below keeps the song from this bind.
        final Song song = songs.get(position);
        Glide.with(context).load(song.getImageLink())
                .into(holder.cover);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ApiUrls.hasPlayList is read when the button is tapped, not when the row is
                // bound, so changing it takes effect without a refresh.
                if (position >= 0 && !ApiUrls.hasPlayList) {
                    // Single-song options get only the song bound to this row.
                    new SongOptionsDialog(context).showMoreOptions(song);
                } else if (position >= 0 && ApiUrls.hasPlayList) {
                    // Playlist options get the whole list and the index; for example, tapping the
                    // third row passes position 2.
                    new SongOptionsDialog(context).
                            showPlaylistOptions(songs, position);
                }
            }
        });

        // Every row but the last gets a divider, so position size minus one has none.
        holder.divider.setVisibility(isNotLastPosition(position) ? View.VISIBLE : View.GONE);

        return view;
    }

    private boolean isNotLastPosition(int position) {
        return position != songs.size() - 1;
    }

    public static class SongListViewHolder {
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

        public SongListViewHolder(View itemView) {
            // getView reads every annotated field right after this call, so injection must fill
            // all six.
            ViewInjector.inject(this, itemView);
        }
    }

}
