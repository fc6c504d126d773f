/*
 * Binds a list of albums to collection tiles, each showing the name and a centre-cropped cover
 * that Glide loads, with a default image until it arrives. A tap first stores songsLink's address
 * in the shared ApiUrls.streamLink and only then notifies the listener, so the play page it opens
 * finds the right list. HotSingerAdapter reuses all of this and overrides only songsLink.
 */
package com.dorlevik.musikonline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

/**
 * Home page carousel of hot albums. A tap points ApiUrls.streamLink at the album's songs and tells
 * the listener, which opens the play page with them.
 */
public class HotAlbumAdapter extends RecyclerView.Adapter<HotAlbumAdapter.HotViewHolder> {

    private Context context;
    private ArrayList<Album> albums;
    private PlaybackListener listener;

    public HotAlbumAdapter(Context context, ArrayList<Album> albums, PlaybackListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * Address of the songs of the tapped item.
     */
    protected String songsLink(Album album) {
        // For an album with id 7 this gives ALBUM_URL followed by "?id_album=7".
        return ApiUrls.ALBUM_URL + "?id_album=" + album.getId();
    }

    @Override
    public HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(HotViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.getName());
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized images on disk, so
        // covers return quickly when tiles are rebound while scrolling.
        Glide.with(context).load(album.getImageUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_artist).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    class HotViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView cover;

        HotViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_title);
            cover = view.findViewById(R.id.icon);
            // The listener is set once per holder, not on each bind, and it finds the album
            // through getAdapterPosition at tap time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiUrls.streamLink = songsLink(albums.get(getAdapterPosition()));
                    // Without a listener the tap only changes streamLink.
                    if (listener != null) {
                        listener.onShowPlayPage(true);
                    }
                }
            });
        }
    }
}
