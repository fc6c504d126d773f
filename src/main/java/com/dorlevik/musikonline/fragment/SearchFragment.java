/*
 * Runs keyword searches for songs, albums or singers and shows the results in one load-more list.
 * A tab click or the keyboard search action calls refreshResults, which fetches the first page for
 * searchType, replaces the matching list and adapter, and resets page to 1. Scrolling to the end
 * raises page and calls search, which appends the next page to that same list. searchType (1
 * songs, 2 albums, 3 singers) decides which task runs, which list a row click indexes and what
 * that click does. Song results also become the play service's playlist, so a row position doubles
 * as the playlist position given to playSong.
 */
package com.dorlevik.musikonline.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.ArtistListAdapter;
import com.dorlevik.musikonline.adapter.PlaylistSongAdapter;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.callback.Downloader;
import com.dorlevik.musikonline.callback.ResultCallback;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.songlist.AlbumFetchTask;
import com.dorlevik.musikonline.songlist.NewSongsTask;
import com.dorlevik.musikonline.songlist.SingerFetchTask;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.FileUtils;
import com.dorlevik.musikonline.ui.SongOptionsDialog;
import com.dorlevik.musikonline.ui.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Also acts as the SongSelectListener that initListeners registers on the song adapter;
 * onMoreClicked and onSongDeleted are its callbacks.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, SongSelectListener {
    @ViewId(R.id.layout_back)
    LinearLayout layoutBack;
    @ViewId(R.id.edt_search)
    EditText searchInput;
    @ViewId(R.id.txt_song)
    TextView songText;
    @ViewId(R.id.txt_singer)
    TextView singerText;
    @ViewId(R.id.txt_album)
    TextView albumText;

    @ViewId(R.id.layout_song)
    LinearLayout songLayout;
    @ViewId(R.id.layout_album)
    LinearLayout albumLayout;
    @ViewId(R.id.layout_singer)
    LinearLayout singerLayout;

    @ViewId(R.id.lv_result)
    LoadMoreListView resultList;
    @ViewId(R.id.layout_empty)
    LinearLayout emptyLayout;

    /**
     * Active result kind: 1 songs, 2 albums, 3 singers. It picks the task and the list, and it is
     * sent as the type value in the request URL.
     */
    private int searchType = 1;
    private Animation swingAnimation;
    private PlaybackListener callback;
    private PlaylistSongAdapter songAdapter;
    private ArtistListAdapter singerAdapter;
    private ArtistListAdapter albumAdapter;
    /**
     * Page last requested for the current search. A non-empty refreshResults sets it back to 1,
     * and each load-more raises it before the request, so the first scroll asks for page 2.
     */
    private int page = 1;
    /**
     * Item clicks and onMoreClicked index these lists by row position, so a list must hold exactly
     * the rows its adapter shows.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Album> singers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_search, container, false);
        ViewInjector.inject(this, view);
        // One animation instance is shared by all three tab layouts, and onClick clears it from
        // each before starting it on the chosen one.
        swingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.swinging);
        songLayout.startAnimation(swingAnimation);
        songText.setTextColor(Color.RED);
        // Matches the song tab highlighted above, so the first search runs for songs.
        searchType = 1;
        try {
            // Get tracker.
            MusicApplication.getInstance().trackScreen("Search View");
        } catch (Exception e) {
            MusicApplication.getInstance().trackException(e);
        }
        return view;
    }

    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches the next page for load-more and appends it to the current list. Unlike
     * refreshResults, it keeps the existing adapter and never toggles the empty view. Both
     * branches call onLoadMoreComplete, so the load-more cycle ends even when a page comes back
     * empty or null.
     */
    private void search(int type) {
        switch (type) {
            case 1:
                NewSongsTask task1 = new NewSongsTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object newSongs) {
                        onNewSongsLoaded((ArrayList<Song>) newSongs);
                    }

                    @Override
                    protected void onNewSongsLoaded(ArrayList<Song> songs) {
                        super.onNewSongsLoaded(songs);
                        // A null or empty page adds nothing, so the earlier rows and the playlist
                        // stay as they were.
                        if (songs != null && songs.size() > 0) {
                            SearchFragment.this.songs.addAll(songs);
                            if (songAdapter != null) {
                                songAdapter.notifyDataSetChanged();
                                // -1 matches no row, the same value refreshResults gives a new
                                // adapter.
                                songAdapter.selectedPosition = -1;
                            }
                            // The grown list is passed again, so positions on later pages stay
                            // valid indexes for playSong.
                            AppManager.getPlayService().setPlaylist(SearchFragment.this.songs);
                            resultList.onLoadMoreComplete();
                        } else {
                            resultList.onLoadMoreComplete();
                        }
                    }
                };
                // Example: keyword "rock", type 1, page 2 gives SEARCH_URL +
                // "?keyword=rock&type=1&page=2". The keyword is URL-encoded.
                task1.execute(ApiUrls.SEARCH_URL + "?keyword=" + Uri.encode(searchInput.getText().toString()) + "&type=" + type + "&page=" + page);
                break;
            case 2:
                AlbumFetchTask task2 = new AlbumFetchTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object newAlbums) {
                        onAlbumsLoaded((ArrayList<Album>) newAlbums);
                    }

                    @Override
                    protected void onAlbumsLoaded(ArrayList<Album> albums) {
                        super.onAlbumsLoaded(albums);
                        if (albums != null && albums.size() > 0) {
                            SearchFragment.this.albums.addAll(albums);
                            // Relies on albumAdapter having been built by an earlier non-empty
                            // type 2 refreshResults.
                            albumAdapter.notifyDataSetChanged();
                            resultList.onLoadMoreComplete();
                        } else {
                            resultList.onLoadMoreComplete();
                        }
                    }
                };
                task2.execute(ApiUrls.SEARCH_URL + "?keyword=" + Uri.encode(searchInput.getText().toString()) + "&type=" + type + "&page=" + page);
                break;
            case 3:
                SingerFetchTask task3 = new SingerFetchTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object newAlbums) {
                        onSingersLoaded((ArrayList<Album>) newAlbums);
                    }

                    @Override
                    protected void onSingersLoaded(ArrayList<Album> singers) {
                        super.onSingersLoaded(singers);
                        if (singers != null && singers.size() > 0) {
                            SearchFragment.this.singers.addAll(singers);
                            singerAdapter.notifyDataSetChanged();
                            resultList.onLoadMoreComplete();
                        } else {
                            resultList.onLoadMoreComplete();
                        }
                    }
                };
                task3.execute(ApiUrls.SEARCH_URL + "?keyword=" + Uri.encode(searchInput.getText().toString()) + "&type=" + type + "&page=" + page);
                break;
        }
    }

    /**
     * Each tab follows the same steps. It clears the swing from all three tabs, starts it on the
     * chosen one, colors the chosen label red and the rest white, and sets the hint and
     * searchType. It then refreshes with the text already in the input. searchType must be set
     * before refreshResults, because that method reads it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_song:
                singerLayout.clearAnimation();
                albumLayout.clearAnimation();
                songLayout.clearAnimation();
                songLayout.startAnimation(swingAnimation);
                singerText.setTextColor(Color.WHITE);
                albumText.setTextColor(Color.WHITE);
                searchInput.setHint(getString(R.string.hint_search));
                searchType = 1;
                songText.setTextColor(Color.RED);
                refreshResults();
                break;
            case R.id.layout_singer:
                singerLayout.clearAnimation();
                albumLayout.clearAnimation();
                songLayout.clearAnimation();
                songText.setTextColor(Color.WHITE);
                albumText.setTextColor(Color.WHITE);
                singerLayout.startAnimation(swingAnimation);
                searchInput.setHint(getString(R.string.hint_search_singer));
                searchType = 3;
                singerText.setTextColor(Color.RED);
                refreshResults();
                break;
            case R.id.layout_album:
                singerLayout.clearAnimation();
                albumLayout.clearAnimation();
                songLayout.clearAnimation();
                albumLayout.startAnimation(swingAnimation);
                songText.setTextColor(Color.WHITE);
                singerText.setTextColor(Color.WHITE);
                searchType = 2;
                searchInput.setHint(getString(R.string.hint_search_album));
                albumText.setTextColor(Color.RED);
                refreshResults();
                break;
            // The back layout reruns the current search without changing searchType.
            case R.id.layout_back:
                refreshResults();
                break;
        }
    }

    /**
     * Runs a new first-page search for searchType with no page parameter; keyword "rock" with type
     * 2 gives SEARCH_URL + "?keyword=rock&type=2". A non-empty result shows the list, hides the
     * empty view and swaps in a new list and adapter. A null or empty result hides the list and
     * shows the empty view, but leaves the old list in its field.
     */
    private void refreshResults() {
        switch (searchType) {
            case 1:
                NewSongsTask task1 = new NewSongsTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object newSongs) {
                        onNewSongsLoaded((ArrayList<Song>) newSongs);
                    }

                    @Override
                    protected void onNewSongsLoaded(ArrayList<Song> songs) {
                        super.onNewSongsLoaded(songs);
                        if (songs != null && songs.size() > 0) {
                            resultList.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Replaces rather than appends, so a new search starts from its own
                            // first page.
                            SearchFragment.this.songs = new ArrayList<>();
                            SearchFragment.this.songs.addAll(songs);
                            songAdapter = new PlaylistSongAdapter(getActivity(), SearchFragment.this.songs);
                            songAdapter.selectedPosition = -1;
                            resultList.setAdapter(songAdapter);
                            // Playlist and result rows now refer to the same list, which the
                            // position passed to playSong relies on.
                            AppManager.getPlayService().setPlaylist(SearchFragment.this.songs);
                            // page is reset only after a non-empty result, so it matches the page
                            // shown only in that case.
                            page = 1;
                            // Reattaches listeners, including setItemClickListener on the new
                            // songAdapter, which an earlier registration on the old adapter does
                            // not reach.
                            initListeners();
                        } else {
                            resultList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
                task1.execute(ApiUrls.SEARCH_URL + "?keyword=" + Uri.encode(searchInput.getText().toString()) + "&type=" + searchType);
                break;
            case 2:
                AlbumFetchTask task2 = new AlbumFetchTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object newAlbums) {
                        onAlbumsLoaded((ArrayList<Album>) newAlbums);
                    }

                    @Override
                    protected void onAlbumsLoaded(ArrayList<Album> albums) {
                        super.onAlbumsLoaded(albums);
                        if (albums != null && albums.size() > 0) {
                            resultList.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            SearchFragment.this.albums = new ArrayList<>();
                            SearchFragment.this.albums.addAll(albums);
                            albumAdapter = new ArtistListAdapter(getActivity(), SearchFragment.this.albums);
                            resultList.setAdapter(albumAdapter);
                            page = 1;
                        } else {
                            resultList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
                task2.execute(ApiUrls.SEARCH_URL + "?keyword=" + Uri.encode(searchInput.getText().toString()) + "&type=" + searchType);
                break;
            case 3:
                SingerFetchTask task3 = new SingerFetchTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object singers) {
                        onSingersLoaded((ArrayList<Album>) singers);
                    }

                    @Override
                    protected void onSingersLoaded(ArrayList<Album> singers) {
                        super.onSingersLoaded(singers);
                        if (singers != null && singers.size() > 0) {
                            resultList.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            SearchFragment.this.singers = new ArrayList<>();
                            SearchFragment.this.singers.addAll(singers);
                            singerAdapter = new ArtistListAdapter(getActivity(), SearchFragment.this.singers);
                            resultList.setAdapter(singerAdapter);
                            page = 1;
                        } else {
                            resultList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
                task3.execute(ApiUrls.SEARCH_URL + "?keyword=" + Uri.encode(searchInput.getText().toString()) + "&type=" + searchType);
                break;
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Wires the tab, back, keyboard, load-more and row listeners. Calling it again replaces the
     * listeners on the same views and, once songAdapter exists, registers this fragment on it.
     */
    @Override
    protected void initListeners() {
        songLayout.setOnClickListener(this);
        singerLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty input shows a toast instead of searching; input of only spaces is not
                    // empty and still searches.
                    if (!(SearchFragment.this.searchInput.getText().toString().equalsIgnoreCase(""))) {
                        refreshResults();
                        hideKeyboard();
                    } else {
                        ToastUtils.show("Nothing");
                    }
                    handled = true;
                }
                return handled;
            }
        });
        resultList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the call, so search builds its URL with the next page number.
                page++;
                search(searchType);
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the list for the active searchType, which must be the list the
                // current adapter shows.
                switch (searchType) {
                    case 1:
                        playSong(songs.get(position), position);
                        break;
                    case 2:
                        // Album and singer rows only store a link and a flag in static ApiUrls
                        // fields, then ask the callback to show the play page. callback must have
                        // been set through setCallback first. An album with id 42 gives ALBUM_URL
                        // + "?id_album=42".
                        ApiUrls.streamLink = ApiUrls.ALBUM_URL + "?id_album=" + albums.get(position).getId();
                        ApiUrls.currentIsSinger = false;
                        callback.onShowPlayPage(true);
                        break;
                    case 3:
                        // Same as albums, but with the singer URL and currentIsSinger set to true.
                        ApiUrls.streamLink = ApiUrls.SINGER_URL + "?id_singer=" + singers.get(position).getId();
                        ApiUrls.currentIsSinger = true;
                        callback.onShowPlayPage(true);
                        break;
                }
            }
        });
        // songAdapter stays null until the first non-empty song search, so an earlier call skips
        // this step and the call from refreshResults performs it.
        if (songAdapter != null) {
            songAdapter.setItemClickListener(this);
        }
    }

    /**
     * Plays a song from the result list; position must index the list held by the play service.
     * The cover, position and song are set right away when a local copy exists or the lyric link is
     * empty. Otherwise a download starts, and its success or failure sets them.
     */
    public void playSong(final Song song, final int position) {
        // The local path is the music directory string joined directly to the name built from
        // artist and title.
        String fileName = FileUtils.getFileName(song.getArtist(), song.getTitle());
        File localFile = new File(FileUtils.getMusicDir() + fileName);
        // Plays at once when the file exists, and also when it is missing but the lyric link is
        // empty.
        if (!localFile.exists()) {
            if (!TextUtils.isEmpty(song.getLyricLink())) {
                // The lyric link is the download source, saved into the music directory under
                // fileName.
                Downloader.downloadFile(song.getLyricLink(), FileUtils.getMusicDir(), fileName, new ResultCallback<File>() {
                    @Override
                    public void onFinish() {
                    }

                    // Success and failure run the same steps, so playback goes ahead even when the
                    // download fails.
                    @Override
                    public void onSuccess(File path) {
                        // The image link is passed as the cover URL.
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
                });
                // Skips the direct path below, so the song is started only from the download
                // callback.
                return;
            }
        }
        loadCover(song.getImageLink(), song);
        AppManager.getPlayService().setPosition(position);
        AppManager.getPlayService().playSong(song);
    }

    /**
     * Fetches the cover bitmap and stores it on the song only on success. Finish and failure do
     * nothing, so on failure the song keeps any cover it had.
     */
    private void loadCover(String url, final Song song) {
        Downloader.loadBitmap(url, new ResultCallback<Bitmap>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                song.setCover(bitmap);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    /**
     * Uses the focused view's window token; with no focused view, the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View currentFocusedView = getActivity().getCurrentFocus();
        if (null != currentFocusedView) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    @Override
    public void onMoreClicked(int position) {
        // Negative positions are ignored; any other position indexes songs, so it must be below
        // its size.
        if (position >= 0) {
            new SongOptionsDialog(getActivity()).showMoreOptions(songs.get(position));
        }
    }

    @Override
    public void onSongDeleted(Song song) {

    }
}
