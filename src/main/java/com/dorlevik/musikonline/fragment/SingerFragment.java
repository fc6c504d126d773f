/*
 * Shows the singer list in a vertical RecyclerView and pages more in as the user scrolls.
 * onCreateView resets page and calls loadAlbums for the first page. A non-empty first page builds
 * the adapter, then registers the scroll loader through setupLoadMore. Each later load raises page
 * and shows a null placeholder row while the request runs. It then removes the placeholder,
 * appends the results and calls resetLoading so the adapter can ask again.
 */
package com.dorlevik.musikonline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.ArtistGridAdapter;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.listeners.DoneListener;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.songlist.SingerFetchTask;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

public class SingerFragment extends Fragment {
    @ViewId(R.id.lv_album)
    RecyclerView albumList;
    @ViewId(R.id.ll_loading)
    LinearLayout loadingLayout;

    private ArtistGridAdapter adapter;
    /**
     * Handed to each adapter when it is built, so setCallback must run before the first page
     * arrives for the adapter to receive it.
     */
    private PlaybackListener callback;
    private int page = 1;
    /**
     * Rows shown by the adapter; during a load-more, the last entry is a null placeholder.
     */
    private ArrayList<Album> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fr_album, container, false);
        ViewInjector.inject(this, view);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first request has no page parameter; later pages start at 2, also after the view is
        // recreated.
        page = 1;
        loadAlbums(ApiUrls.SINGER_LIST_URL);
        try {
            // Get tracker.
            MusicApplication.getInstance().trackScreen("Singer");
        } catch (Exception e) {
            MusicApplication.getInstance().trackException(e);
        }
        return view;
    }

    /**
     * The loading layout is shown before the request and hidden when any result arrives. An empty
     * or null result builds no adapter, so no scroll loading is set up.
     */
    private void loadAlbums(String url) {
        Log.d("test_link", url);
        SingerFetchTask task = new SingerFetchTask(getActivity()) {
            @Override
            protected void onPostExecute(Object newAlbums) {
                onSingersLoaded((ArrayList<Album>) newAlbums);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSingersLoaded(ArrayList<Album> singers) {
                super.onSingersLoaded(singers);
                loadingLayout.setVisibility(View.GONE);
                if (singers != null && singers.size() > 0) {
                    // The returned list itself becomes items, and later pages are appended to it.
                    items = singers;
                    adapter = new ArtistGridAdapter(getActivity(), items, albumList, callback);
                    albumList.setAdapter(adapter);
                    setupLoadMore();
                }
            }
        };
        task.execute(url);
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    private void setupScrollLoading(final String mUrl) {
        adapter.setLoadMoreListener(new DoneListener() {
            @Override
            public void onDone() {
                // After the first page, page goes from 1 to 2, and the request URL becomes mUrl +
                // "?page=2".
                page = page + 1;
                // With 20 rows, the null lands at index 20 and is announced as an insert there.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);//load more
                SingerFetchTask task = new SingerFetchTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object newSongs) {
                        onSingersLoaded((ArrayList<Album>) newSongs);
                    }

                    @Override
                    protected void onSingersLoaded(ArrayList<Album> songs) {
                        super.onSingersLoaded(songs);
                        // Removes the placeholder before adding new rows, which assumes it is
                        // still the last entry. notifyItemRemoved uses the new size, which equals
                        // the placeholder's old index: 20 in the example above.
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        if (songs != null && songs.size() > 0) {
                            items.addAll(songs);
                            adapter.notifyDataSetChanged();
                            // Called on both branches so the next scroll can trigger another load,
                            // even after an empty page.
                            adapter.resetLoading();
                        } else {
                            adapter.resetLoading();
                        }
                    }
                };
                task.execute(mUrl + "?page=" + page);
            }
        });
    }

    private void setupLoadMore() {
        setupScrollLoading(ApiUrls.SINGER_LIST_URL);
    }
}
