/*
 * Shows a paged list of albums. onCreateView binds the annotated views, resets the page counter
 * and loads the first page through AlbumFetchTask. A non-empty result becomes the adapter's data,
 * and a load-more listener is then registered on that adapter. Each time the listener fires, it
 * appends a null placeholder row, fetches the next page with a page query, swaps the placeholder
 * for the new albums and calls resetLoading on the adapter. The PlaybackListener set through
 * setListener is read only when the first page's adapter is built.
 */
package com.dorlevik.musikonline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.AlbumAdapter;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.listeners.DoneListener;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.songlist.AlbumFetchTask;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    /**
     * Handed to the AlbumAdapter when the first page arrives. Setting it later does not reach an
     * adapter that already exists.
     */
    private PlaybackListener listener;
    @ViewId(R.id.lv_album)
    RecyclerView albumList;

    @ViewId(R.id.ll_loading)
    LinearLayout loadingView;
    private AlbumAdapter albumAdapter;
    /**
     * After the first page this is the same list object that was given to the adapter, so the
     * placeholder and appended pages go into that object.
     */
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * The first request carries no page query and counts as page 1, so the first load-more asks
     * for page 2.
     */
    private int currentPage = 1;


    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fr_album, container, false);
        ViewInjector.inject(this, v);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs before the view is returned, so the injected views above are already bound when the
        // task touches them. A recreated view pages again from the first page.
        currentPage = 1;
        loadAlbums(ApiUrls.albumUrl);
        return v;
    }

    private void loadAlbums(String url) {
        new AlbumFetchTask(getActivity()) {
            @Override
            protected void onPostExecute(Object o) {
                onAlbumsLoaded((ArrayList<Album>) o);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onAlbumsLoaded(ArrayList<Album> list) {
                super.onAlbumsLoaded(list);
                loadingView.setVisibility(View.GONE);
                // A null or empty first page builds no adapter, so no load-more listener is ever
                // registered.
                if (list != null && list.size() > 0) {

                    albums = list;
                    albumAdapter = new AlbumAdapter(getActivity(), list, albumList, AlbumFragment.this.listener);
                    albumList.setAdapter(albumAdapter);
                    setupLoadMore();

                }
            }
        }.execute(url);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    // Registers the listener that fetches the next page when the list reaches its end
    private void loadNextPage(String url) {
        albumAdapter.setLoadMoreListener(new DoneListener() {
            @Override
            public void onDone() {
                // The counter is raised before the request. After the first page it goes from 1 to
                // 2, and the URL becomes albumUrl + "?page=2".
                currentPage++;
                // A null entry sits as the last row while the next page is fetched. onAlbumsLoaded
                // below removes it again.
                albums.add(null);
                albumAdapter.notifyItemInserted(albums.size() - 1);

                new AlbumFetchTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object o) {
                        onAlbumsLoaded((ArrayList<Album>) o);
                    }

                    @Override
                    protected void onAlbumsLoaded(ArrayList<Album> list) {
                        super.onAlbumsLoaded(list);
                        // Removes the placeholder added in onDone. After removal its old index
                        // equals albums.size(). With 20 albums plus the placeholder, index 20 is
                        // removed, the size drops back to 20, and position 20 is reported.
                        albums.remove(albums.size() - 1);
                        albumAdapter.notifyItemRemoved(albums.size());
                        // resetLoading runs whether or not the page brought any items.
                        if (list != null && list.size() > 0) {
                            albums.addAll(list);
                            albumAdapter.notifyDataSetChanged();
                            albumAdapter.resetLoading();

                        } else {
                            albumAdapter.resetLoading();
                        }
                    }
                }.execute(url + "?page=" + currentPage);
            }
        });
    }

    private void setupLoadMore(){
        // Passes the base URL without a query, so the load-more code can append "?page=" directly.
        loadNextPage(ApiUrls.albumUrl);
    }
}
