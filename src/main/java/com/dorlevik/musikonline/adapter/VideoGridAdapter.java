/*
 * Backs the paged video grid. The owner appends a null entry while a page loads and calls
 * resetLoading once the page is handled, because the scroll listener sets loading after its single
 * call to the DoneListener and stays quiet until then. The playback choice reads ApiUrls.videoMode
 * at tap time, and the activity route hands over the video id through the static
 * ApiUrls.channelId.
 */
package com.dorlevik.musikonline.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.activity.VideoMusicActivity;
import com.dorlevik.musikonline.listeners.DoneListener;
import com.dorlevik.musikonline.model.TrackMeta;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.ToastUtils;

import java.util.ArrayList;

/**
 * Two-column video grid with endless scrolling, where a null entry renders as a progress footer. A
 * tap plays the video in the YouTube standalone player or in VideoMusicActivity, depending on
 * ApiUrls.videoMode.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view types produced by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_FOOTER = 1;

    /**
     * This must be an Activity rather than a plain Context, because taps start activities and the
     * YouTube player intent takes an Activity.
     */
    private Activity activity;
    private ArrayList<TrackMeta> videos;
    private DoneListener loadMoreListener;
    public RecyclerView recyclerView;

    /**
     * loadThreshold is how many items short of the end a page is requested; the other two are
     * rewritten on every scroll event.
     */
    private int lastVisiblePosition, itemCount, loadThreshold = 10;
    /**
     * True from a request until resetLoading runs, so only one onDone fires per page.
     */
    private boolean loading;

    public VideoGridAdapter(Activity activity, ArrayList<TrackMeta> videos, final RecyclerView recyclerView) {
        super();
        this.videos = videos;
        this.activity = activity;
        this.recyclerView = recyclerView;

        // The grid replaces the RecyclerView's manager, and the scroll listener reads the grid.
        final LinearLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
        // GridLayoutManager is a LinearLayoutManager, which gives the listener
        // findLastVisibleItemPosition.
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Request the next page once the end of the list comes within the threshold
                if (!loading && itemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onDone();
                    }
                    // This is set even with no listener attached, so a listener added later waits
                    // for resetLoading.
                    loading = true;
                }
            }
        });

    }

    /**
     * The scroll listener reads this at each event, so it may be attached after construction.
     */
    public void setLoadMoreListener(DoneListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the load-more footer
        return videos.get(position) == null ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays null only for a view type this adapter never produces.
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(activity).inflate(R.layout.layout_item_videomusic, parent, false);
            viewHolder = new VideoViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            view = LayoutInflater.from(activity).inflate(R.layout.load_more_footer, parent, false);
            viewHolder = new VideoGridFooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class; footer rows just get an indeterminate spinner.
        if (holder instanceof VideoViewHolder) {
            TrackMeta track = videos.get(position);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.title.setText(track.getTitle());
            // The cover is cached on disk in all forms, and the default album art shows until it
            // loads.
            Glide.with(activity).load(track.getImageUrl()).centerCrop()
                    .placeholder(R.drawable.bg_default_album_art).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(videoHolder.cover);
        } else if (holder instanceof VideoGridFooterViewHolder) {
            VideoGridFooterViewHolder footerViewHolder = (VideoGridFooterViewHolder) holder;
            footerViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    /**
     * The owner calls this after handling a page; without it, no further page is ever requested.
     */
    public void resetLoading() {
        loading = false;
    }

    /********************
     * Item view-holder *
     *******************/

    class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView cover;
        public TextView artist;

        public VideoViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.txt_title);
            cover = view.findViewById(R.id.icon);
            artist = view.findViewById(R.id.txt_singer);

            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode is read on each tap, so switching it affects existing rows
                        // without rebinding them.
                        if (ApiUrls.videoMode) {
                            // The standalone player starts only when the YouTube service reports
                            // SUCCESS; any other result shows the install message instead.
                            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity).equals(YouTubeInitializationResult.SUCCESS)) {
                                String key = "YOUR_YOUTUBE_API_KEY";
                                // The track's id is used as the video id, both here and for
                                // ApiUrls.channelId below.
                                String video = videos.get(getPosition()).getId();
                                // Playback starts at 0 ms with autoplay on and lightbox mode off.
                                Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, key, video, 0, true, false);
                                activity.startActivity(intent);
                            } else {
                                ToastUtils.show(activity.getString(R.string.install_youtube));
                            }
                        } else {
                            // VideoMusicActivity gets the id through static ApiUrls.channelId rather
                            // than intent extras, so it must be set before startActivity.
                            ApiUrls.channelId = videos.get(getPosition()).getId();
                            Intent intent = new Intent(activity, VideoMusicActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /********************
     * Footer view-holder *
     *******************/

    class VideoGridFooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public VideoGridFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progressBar);
        }
    }

}
