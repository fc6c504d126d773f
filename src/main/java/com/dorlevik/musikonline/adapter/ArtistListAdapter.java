/*
 * Shows albums as plain rows in a ListView, reusing the music row layout with the artist line and
 * more button hidden, and animates an equalizer on the row at the static selectedPosition. Each
 * holder is attached to its row through the view tag, so a recycled row skips the view lookups.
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
import com.dorlevik.musikonline.model.Album;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class ArtistListAdapter extends BaseAdapter {

    /**
     * Static, so every instance of this adapter shares it, and -1 matches no row. A new value
     * shows only on rows bound after the change.
     */
    public static int selectedPosition = -1;

    private ArrayList<Album> artists;
    private Context context;

    public ArtistListAdapter(Context context, ArrayList<Album> artists) {
        this.artists = artists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return artists.size();
    }

    @Override
    public Object getItem(int i) {
        return artists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ArtistListViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_music, viewGroup, false);
            holder = new ArtistListViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ArtistListViewHolder) view.getTag();
        }

        if (position == selectedPosition) {
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            // Stopped only when running, since a recycled row may be the one that was animating.
            if(holder.equalizer.isAnimating()) {
                holder.equalizer.stopBars();
            }
            holder.equalizer.setVisibility(View.INVISIBLE);
        }

        final Album album = artists.get(position);
        Glide.with(context).load(album.getImageUrl()).into(holder.cover);
        holder.title.setText(album.getName());
        // INVISIBLE keeps these views' space in the row layout.
        holder.artist.setVisibility(View.INVISIBLE);
        holder.moreButton.setVisibility(View.INVISIBLE);

        // Every row but the last draws a divider; in a list of 4 rows, positions 0 to 2 show one.
        holder.divider.setVisibility(isNotLastPosition(position) ? View.VISIBLE : View.GONE);

        return view;
    }

    private boolean isNotLastPosition(int position) {
        return position != artists.size() - 1;
    }

    public static class ArtistListViewHolder {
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

        public ArtistListViewHolder(View itemView) {
            // getView uses every annotated field right after this call, so injection must fill all
            // six.
            ViewInjector.inject(this, itemView);
        }
    }

}
