/*
 * Home page with a most-played song list and two carousels, one of albums and one of singers.
 * onCreateView inflates the layout and shows both loading views. BaseFragment then calls loadData,
 * which fetches most-played songs first. Only when that fetch returns songs does it start the
 * album and singer fetches, and each of those hides its loading view and builds a carousel.
 * Tapping a song plays it through PlayService, downloading it first when no local file exists. The
 * "more" buttons forward to the PlaybackListener. SongListAdapter.selectedPosition is static
 * state, set by clicks and by updateSelected.
 */
package com.dorlevik.musikonline.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.HotAlbumAdapter;
import com.dorlevik.musikonline.adapter.HotSingerAdapter;
import com.dorlevik.musikonline.adapter.SongListAdapter;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.callback.Downloader;
import com.dorlevik.musikonline.callback.ResultCallback;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.songlist.AlbumArrayTask;
import com.dorlevik.musikonline.songlist.MostPlayedFetchTask;
import com.dorlevik.musikonline.songlist.SingerArrayTask;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class HomeFragment extends BaseFragment
        implements View.OnClickListener {
    @ViewId(R.id.lv_hot_album)
    RecyclerView hotAlbumList;
    @ViewId(R.id.lv_hot_singer)
    RecyclerView hotSingerList;
    @ViewId(R.id.txt_moreAlbum)
    LinearLayout moreAlbumButton;
    @ViewId(R.id.txt_moreSinger)
    LinearLayout moreSingerButton;
    @ViewId(R.id.txt_moreMusic)
    LinearLayout moreMusicButton;
    @ViewId(R.id.lv_hotmusic)
    ListView hotMusicList;
    @ViewId(R.id.scrollView)
    ScrollView scrollView;
    private View rootView;

    /**
     * Looked up with findViewById in onCreateView, not injected, so both exist before
     * onViewCreated runs.
     */
    LinearLayout albumLoading;
    LinearLayout singerLoading;


    private SongListAdapter musicAdapter;
    /**
     * Passed into the album and singer adapters when their results arrive. While it is null, the
     * three "more" buttons do nothing.
     */
    private PlaybackListener listener;

    /**
     * Backs the song adapter, and item-click positions index into it. It becomes the service
     * playlist only when the service had none.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    private HotAlbumAdapter hotAlbumAdapter;
    private HotSingerAdapter hotSingerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        albumLoading = rootView.findViewById(R.id.ll_loading_album);
        singerLoading = rootView.findViewById(R.id.ll_loading_singer);
        // Each loading view is hidden only when its fetch returns a non-empty list, so an empty or
        // failed fetch leaves it showing.
        albumLoading.setVisibility(View.VISIBLE);
        singerLoading.setVisibility(View.VISIBLE);
        // A failure while tracking the screen is reported through trackException and does not stop
        // the view from being returned.
        try {
            MusicApplication.getInstance().trackScreen("Home Page");
        }catch (Exception e){
            MusicApplication.getInstance().trackException(e);
        }

        return rootView;
    }

    protected void loadData() {

        ApiUrls.stateFlag = false;
        // A recreated view loads the songs again into a new list, not after the old ones.
        songs = new ArrayList<>();
        new MostPlayedFetchTask(getActivity()) {
            @Override
            protected void onPostExecute(Object o) {
                onSongsLoaded((ArrayList<Song>) o);
            }

            protected void onSongsLoaded(ArrayList<Song> s) {
                super.onPostExecute(s);
                // On a null or empty result nothing else happens. The album and singer fetches
                // start only in this branch, so their loading views stay visible.
                if (s != null && s.size() > 0) {
                    songs.addAll(s);
                    musicAdapter = new SongListAdapter(getActivity(), songs);
                    // Clears any highlighted row before the new adapter is attached.
                    SongListAdapter.selectedPosition = -1;
                    // A playlist already held by the service is kept. Only when it has none do
                    // these songs become the playlist.
                    if (!getPlayService().hasPlaylist()) {
                        getPlayService().setPlaylist(songs);
                    }
                    hotMusicList.setAdapter(musicAdapter);
                    scrollView.scrollTo(0, 0);
                    new AlbumArrayTask(getActivity()) {
                        @Override
                        protected void onPostExecute(Object o) {
                            onAlbumsParsed((ArrayList<Album>) o);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Shows the loading view again only if an earlier result hid it.
                            if(albumLoading.getVisibility() ==View.GONE) {
                                albumLoading.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        protected void onAlbumsParsed(ArrayList<Album> albums) {
                            super.onAlbumsParsed(albums);
                            if (albums != null && albums.size() > 0) {
                                albumLoading.setVisibility(View.GONE);
                                hotAlbumAdapter = new HotAlbumAdapter(getActivity(), albums, HomeFragment.this.listener);
                                setupCarousel(hotAlbumList, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), hotAlbumAdapter);
                                // Starts the carousel at the third item, index 2.
                                hotAlbumList.scrollToPosition(2);
                            }
                        }
                    }.execute(ApiUrls.listAlbums);

                    new SingerArrayTask(getActivity()) {
                        @Override
                        protected void onPostExecute(Object o) {
                            onSingersParsed((ArrayList<Album>) o);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            if(singerLoading.getVisibility() == View.GONE) {
                                singerLoading.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        protected void onSingersParsed(ArrayList<Album> singers) {
                            super.onSingersParsed(singers);
                            if (singers != null && singers.size() > 0) {
                                singerLoading.setVisibility(View.GONE);
                                hotSingerAdapter = new HotSingerAdapter(getActivity(), singers, HomeFragment.this.listener);
                                setupCarousel(hotSingerList, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), hotSingerAdapter);
                                hotSingerList.scrollToPosition(2);
                            }
                        }
                    }.execute(ApiUrls.listSinger);
                }
            }
        }.execute(ApiUrls.mostPlayedUrl);


    }

    protected void initListeners() {
        moreAlbumButton.setOnClickListener(this);
        moreSingerButton.setOnClickListener(this);
        moreMusicButton.setOnClickListener(this);

        hotMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is used both as the index into songs and as the service
                // position in playSong.
                playSong(songs.get(position), position);
                // Set right after playSong is called. In the download path, playback itself starts
                // later, in the download callback.
                SongListAdapter.selectedPosition = position;
            }
        });


    }


    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_moreAlbum:
                if (listener != null) {
                    listener.onShowAlbums(true);
                }
                break;
            case R.id.txt_moreSinger:
                if (listener != null) {
                    listener.onShowSingers(true);
                }
                break;
            case R.id.txt_moreMusic:
                if (listener != null) {
                    listener.onShowMostPlayed(true);
                }
        }
    }

    /**
     * A file already in the music folder, or a song with an empty lyric link, plays at once. Anything
     * else is downloaded first, and both success and failure of the download go on to play the
     * song.
     */
    public void playSong(final Song song, final int position) {
        // The same name is used for the existence check and as the download target, so after one
        // successful download the next tap plays without downloading.
        String fileName = FileUtils.getFileName(song.getArtist(), song.getTitle());

        if (new File(FileUtils.getMusicDir() + fileName).exists()
                || TextUtils.isEmpty(song.getLyricLink())) {
            // In all three paths (local file, download success, download failure) the cover load
            // starts and setPosition runs before playSong.
            loadCover(song.getImageLink(), song);
            getPlayService().setPosition(position);
            getPlayService().playSong(song);
        } else {

            // The download source is the song's lyric link, saved into the music directory under
            // fileName.
            Downloader.downloadFile(song.getLyricLink(), FileUtils.getMusicDir(), fileName, new ResultCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    loadCover(song.getImageLink(), song);
                    getPlayService().setPosition(position);
                    getPlayService().playSong(song);

                }

                @Override
                public void onFailure(Exception e) {
                    loadCover(song.getImageLink(), song);
                    getPlayService().setPosition(position);
                    getPlayService().playSong(song);

                }

                @Override
                public void onFinish() {

                }
            });
        }


    }

    /**
     * Needs musicAdapter, which exists only after a non-empty most-played result.
     */
    public void updateSelected(int position) {
        SongListAdapter.selectedPosition = position;
        musicAdapter.notifyDataSetChanged();
    }


    /**
     * Sets the song's cover once the bitmap arrives. A failure leaves the cover as it was.
     * Playback does not wait for this call.
     */
    private void loadCover(String url, final Song song) {
        Downloader.loadBitmap(url, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                song.setCover(bitmap);
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * The two overloads have the same body and differ only in the adapter type. Each gives the
     * carousel a zoom post-layout listener and at most two visible items, and adds a
     * CenterScrollListener.
     */
    private void setupCarousel(RecyclerView v, CarouselLayoutManager layoutManager, HotAlbumAdapter adapter) {

        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        layoutManager.setMaxVisibleItems(2);
        v.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that adapter content changes do not change the view's
        // own size.
        v.setHasFixedSize(true);
        v.setAdapter(adapter);
        v.addOnScrollListener(new CenterScrollListener());
    }

    private void setupCarousel(RecyclerView v, CarouselLayoutManager layoutManager, HotSingerAdapter adapter) {

        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        layoutManager.setMaxVisibleItems(2);
        v.setLayoutManager(layoutManager);
        v.setHasFixedSize(true);
        v.setAdapter(adapter);
        v.addOnScrollListener(new CenterScrollListener());
    }
}
