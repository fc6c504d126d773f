/*
 * Shows a paged list of TrackMeta items for category 4. onCreateView runs a ChannelFetchTask for
 * the first page; if it returns items, they fill songs, a VideoGridAdapter is set on that list and
 * a load-more listener is registered. Each load-more bumps page, adds a null placeholder row,
 * fetches the next page and swaps the placeholder for the results. loadData and onResume set the
 * static ApiUrls.isLoading flag back to false.
 */
package com.dorlevik.musikonline.fragmentChild;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.VideoGridAdapter;
import com.dorlevik.musikonline.fragment.BaseFragment;
import com.dorlevik.musikonline.songlist.ChannelFetchTask;
import com.dorlevik.musikonline.listeners.DoneListener;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.model.TrackMeta;

import java.util.ArrayList;

public class JepangFragment extends BaseFragment {

    RecyclerView recyclerView;

    LinearLayout loadingLayout;

    /**
     * Remains null when the first fetch returns nothing; loadNextPage is only called once it
     * exists.
     */
    private VideoGridAdapter adapter;
    /**
     * Fetched items, plus one null at the end during a next-page fetch; the adapter is given this
     * same list.
     */
    private ArrayList<TrackMeta> songs;
    /**
     * Last requested page; the unpaged first fetch counts as page 1.
     */
    private int page = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fr_indonesiamusik,container,false);

        recyclerView = v.findViewById(R.id.lv_indonesia_musik);
        loadingLayout = v.findViewById(R.id.ll_loading);

        songs = new ArrayList<>();
        loadSongs();
        return v;
    }

    @Override
    protected void loadData() {
        page=1;
        ApiUrls.isLoading = false;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ApiUrls.isLoading = false;

    }

    private void loadSongs() {
        new ChannelFetchTask(getActivity()){

            @Override
            protected void onPostExecute(Object jepangSongs) {
                showResult((ArrayList<TrackMeta>) jepangSongs);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);

            }

            protected void showResult(ArrayList<TrackMeta> koreaSongs){
                super.onPostExecute(koreaSongs);
                loadingLayout.setVisibility(View.GONE);

                // Only a non-empty first page creates the adapter and registers load-more; a null
                // or empty one leaves the list blank.
                if (koreaSongs != null && koreaSongs.size() > 0) {
                    songs.addAll(koreaSongs);
                    adapter = new VideoGridAdapter(getActivity(),songs, recyclerView);

                    recyclerView.setAdapter(adapter);
                    loadNextPage(ApiUrls.baseUrl+"?category_id=4");
                }
            }
        }.execute(ApiUrls.baseUrl+"?category_id=4");
    }

    private void loadNextPage(final String url) {
        adapter.setLoadMoreListener(new DoneListener() {
            @Override
            public void onDone() {

                // Example: after the first page, page becomes 2 and the URL ends in
                // ?category_id=4&page=2.
                page = page+1;
                songs.add(null);
                adapter.notifyItemInserted(songs.size() - 1);
                new ChannelFetchTask(getActivity()){

                    @Override
                    protected void onPostExecute(Object indoSongs) {
                        appendResult((ArrayList<TrackMeta>) indoSongs);
                    }

                    protected void appendResult(ArrayList<TrackMeta> indoSongs){
                        super.onPostExecute(indoSongs);
                        // Removes the trailing null; with 15 real items it was at index 15, and
                        // size() is 15 again, which is the index passed as removed.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());

                        // resetLoading is called in both branches; an empty page adds nothing but
                        // page keeps its new value.
                        if (indoSongs != null && indoSongs.size() > 0) {
                            songs.addAll(indoSongs);
                            adapter.notifyDataSetChanged();
                            adapter.resetLoading();
                        }else{
                            adapter.resetLoading();
                        }
                    }
                }.execute(url+"&page="+page);
            }
        });
    }
}
