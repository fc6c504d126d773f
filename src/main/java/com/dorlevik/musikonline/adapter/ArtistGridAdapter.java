/*
 * Shows albums in a two-column RecyclerView grid and loads more of them as the user scrolls. The
 * scroll listener calls the load-more DoneListener once the last visible item comes within ten of
 * the end, then sets loading so that no further call fires until the owner calls resetLoading. A
 * null entry in the list binds as a progress footer. Tapping an album stores a singer stream link
 * in ApiUrls and asks the PlaybackListener to show the play page.
 */
package com.dorlevik.musikonline.adapter;

import android.content.Context;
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
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.listeners.DoneListener;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

public class ArtistGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_FOOTER = 1;

    private Context context;
    private ArrayList<Album> artists;
    private DoneListener loadMoreListener;
    public RecyclerView recyclerView;

    /**
     * itemCount and lastVisiblePosition are refreshed on every scroll event. loadThreshold is how
     * many items short of the end a new page is requested.
     */
    private int lastVisiblePosition, itemCount, loadThreshold = 10;
    /**
     * True from a load-more request until resetLoading runs, which stops onDone from firing again
     * on every later scroll event.
     */
    private boolean loading;
    private PlaybackListener artistClickListener;

    public ArtistGridAdapter(Context context, ArrayList<Album> artists,
                             final RecyclerView recyclerView, PlaybackListener artistClickListener) {
        this.artists = artists;
        this.context = context;
        this.recyclerView = recyclerView;
        this.artistClickListener = artistClickListener;

        // The grid replaces the RecyclerView's manager, and the scroll listener reads the grid.
        final LinearLayoutManager layoutManager = new GridLayoutManager(this.context, 2);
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
                    // This is set even when no listener is registered, so a listener attached
                    // later gets no call until resetLoading runs.
                    loading = true;
                }
            }
        });
    }

    /**
     * The scroll listener reads this field at each event, so it may be set after construction.
     */
    public void setLoadMoreListener(DoneListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the load-more footer
        return artists.get(position) == null ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays null only for a view type other than the two this adapter produces.
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_collection, parent, false);
            viewHolder = new ArtistViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);
            viewHolder = new ArtistGridFooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type. Footers only need their
        // spinner set to indeterminate.
        if (holder instanceof ArtistViewHolder) {
            Album album = artists.get(position);
            ArtistViewHolder artistHolder = (ArtistViewHolder) holder;
            artistHolder.title.setText(album.getName());
            // The image is cached on disk in all forms, and the default artist drawable shows
            // until it loads.
            Glide.with(context).load(album.getImageUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_artist).into(artistHolder.cover);
        } else if (holder instanceof ArtistGridFooterViewHolder) {
            ArtistGridFooterViewHolder footerViewHolder = (ArtistGridFooterViewHolder) holder;
            footerViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return artists == null ? 0 : artists.size();
    }

    /**
     * The owner must call this once a requested page has been handled; otherwise scrolling never
     * requests another page.
     */
    public void resetLoading() {
        loading = false;
    }

    /********************
     * Item view-holder *
     *******************/

    class ArtistViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView cover;

        public ArtistViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.txt_title);
            cover = view.findViewById(R.id.icon);

            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is built from the id of the album at the holder's position; for
                        // example, id 42 gives SINGER_URL followed by ?id_singer=42. Both statics
                        // are set before onShowPlayPage so the play page can read them.
                        ApiUrls.streamLink = ApiUrls.SINGER_URL + "?id_singer=" + artists.get(getPosition()).getId();
                        ApiUrls.artistSelected = true;
                        artistClickListener.onShowPlayPage(true);
                    }
                });
            }
        }
    }

    /********************
     * Footer view-holder *
     *******************/

    class ArtistGridFooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ArtistGridFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_more_progressBar);
        }
    }

}
