/*
 * Runs the full-screen player: a three-page pager holding the song list, the cover with
 * single-line lyrics, and the full lyrics, plus the title, seek bar and transport buttons, all
 * backed by the service from getPlayService(). loadData builds the pages, syncs the mode icon and
 * the current song, and starts a 2.5 s timer that loads a native ad into the cover page. Song
 * lists arrive through loadSongsFromLink, setSongs or paging through loadMoreSongs, and each one
 * replaces or extends the shared playlist field and the static songAdapter. Tapping a list item
 * gives that playlist to the service before playing. The public methods updateProgress,
 * onSongChanged, showPlaying and showPaused refresh the views from outside.
 */
package com.dorlevik.musikonline.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.SongListAdapter;
import com.dorlevik.musikonline.adapter.ViewPagerAdapter;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.callback.Downloader;
import com.dorlevik.musikonline.callback.ResultCallback;
import com.dorlevik.musikonline.enums.PlayMode;
import com.dorlevik.musikonline.songlist.SongListSetTask;
import com.dorlevik.musikonline.songlist.SongListTask;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.BitmapUtil;
import com.dorlevik.musikonline.ui.FileUtils;
import com.dorlevik.musikonline.ui.ImageCache;
import com.dorlevik.musikonline.ui.PlayerSettings;
import com.dorlevik.musikonline.ui.ScreenUtils;
import com.dorlevik.musikonline.ui.SongOptionsDialog;
import com.dorlevik.musikonline.ui.TimeFormat;
import com.dorlevik.musikonline.ui.ToastUtils;
import com.dorlevik.musikonline.lyrics.LrcView;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.widget.AlbumCoverView;
import com.dorlevik.musikonline.widget.IndicatorLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放器页（3个小页面切换）
 */

public class PlayFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        SongSelectListener {

    /**
     * Receives top padding equal to the status bar height on API 19 and above.
     */
    @ViewId(value = R.id.ll_content)
    private LinearLayout contentLayout;

    /**
     * Holds the latest ad request; each showNativeAd call replaces it, and its load listener reads
     * the title, body and media back from this field.
     */
    private NativeAd nativeAd;
    /**
     * One-shot timer started in loadData; onDestroy cancels it so the delayed ad request cannot
     * fire after teardown.
     */
    private CountDownTimer adTimer;
    private  LinearLayout adContainer;
    /**
     * Page 1 of the pager; holds the album cover, the single-line lyrics and the mainContainer
     * that the timed ad is added to.
     */
    private View coverPage;
    /**
     * Page 0 of the pager; its mainContainer receives an ad when a delivered list has three or
     * fewer songs.
     */
    private View songListPage;
    /**
     * Static and replaced on every full list load; setPlayingIndex and loadMoreSongs call
     * notifyDataSetChanged on it, so a list must have been loaded first.
     */
    public static SongListAdapter songAdapter;

    @ViewId(value = R.id.iv_play_page_bg)
    private ImageView playBackground;

    @ViewId(value = R.id.iv_back)
    private ImageView backButton; // 返回按钮

    @ViewId(value = R.id.tv_title)
    private TextView titleView; // 歌曲名字

    @ViewId(value = R.id.tv_artist)
    private TextView artistView; // 歌手

    @ViewId(value = R.id.vp_play_page)
    private ViewPager pager; // 专辑封面、歌词页面（可 ViewPager 滚动）

    @ViewId(value = R.id.il_indicator)
    private IndicatorLayout indicator; // 指示器

    @ViewId(value = R.id.sb_progress)
    private SeekBar progressBar; // 播放进度条

    @ViewId(value = R.id.tv_current_time)
    private TextView currentTimeView; // 已播放时间

    @ViewId(value = R.id.tv_total_time)
    private TextView totalTimeView; // 总时间

    @ViewId(value = R.id.iv_mode)
    private ImageView modeButton; // 播放模式按钮（顺序播放、随机播放、单曲循环）

    @ViewId(value = R.id.iv_play)
    private ImageView playButton; // 播放/暂停按钮

    @ViewId(value = R.id.iv_next)
    private ImageView nextButton; // 下一首按钮

    @ViewId(value = R.id.iv_prev)
    private ImageView prevButton; // 上一首按钮

    private AlbumCoverView albumCover; // 唱片控件

    private LrcView singleLrc;  // 单行歌词控件

    private LrcView fullLrc; // 全屏歌词控件

    private LoadMoreListView songList;
    /**
     * Order matters: index 0 is the list, 1 the cover, 2 the lyrics; showCoverPage and the list
     * loaders switch pages by these indices.
     */
    private List<View> pages; // 存放小页面的列表
    /**
     * Millisecond position at which the current-time label was last rewritten; updateSongInfo
     * resets it to 0 for each song.
     */
    private int lastProgress; // 上一次进度条时间
    /**
     * Backs the list adapter; full loads swap in a new instance, while loadMoreSongs appends to
     * the existing one.
     */
    private ArrayList<Song> playlist;


    /**
     * Starts with an empty list, so taps made before any load see size 0 and are ignored.
     */
    public PlayFragment (){
        playlist = new ArrayList<>();
    }

    public Boolean pendingAutoPlay = false;


    /**
     * Set when the user taps a list item and cleared on each new list; while true, onSongChanged
     * refreshes a second time from the service's current song.
     */
    private  boolean userSelected = false;

    /**
     * Page number for the remote list, reset to 1 by loadSongsFromLink and incremented before each
     * load-more request, so the first extra request asks for page 2.
     */
    private int pageIndex = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    protected void loadData() {
        // 初始化状态栏
        applyStatusBarPadding();
        // The pages must exist before the indicator count is set and before onSongChanged runs,
        // because updateSongInfo uses albumCover, singleLrc and fullLrc, which initCoverPages
        // assigns.
        initCoverPages();
        indicator.setCount(pages.size());
        indicator.setCurrent(pager.getCurrentItem());
        updateModeIcon();
        onSongChanged(getPlayService().getCurrentSong());
        // The interval equals the total of 2500 ms, so onFinish fires once after 2.5 s and places
        // the ad in the cover page's mainContainer.
        adTimer = new CountDownTimer(2500, 2500) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                LinearLayout mainLayout = coverPage.findViewById(R.id.mainContainer);
                showNativeAd(mainLayout);
            }
        }.start();

        // A failure in screen tracking is reported as an exception and does not stop setup.
        try
        {
            MusicApplication.getInstance().trackScreen("View Play Controls");
        }
        catch (Exception ex)
        {
            MusicApplication.getInstance().trackException(ex);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Register volume listener when resuming
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // Registers volumeReceiver for the system volume-change broadcast; onDestroy unregisters
        // it.
        getContext().registerReceiver(volumeReceiver, filter);
    }

    @Override
    protected void initListeners() {
        // This fragment is the single click listener for all five buttons, and onClick dispatches
        // by view id.
        backButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        pager.setOnPageChangeListener(this);
    }

    private void applyStatusBarPadding() {
         // On API 19 and above the content is pushed down by the status bar height; older versions
         // keep the layout unpadded.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            contentLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }
    private void initCoverPages() {
        coverPage = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_play_page_cover, null);
        View lrcPage = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_play_page_lrc, null);

        songListPage =  LayoutInflater.from(getContext())
                .inflate(R.layout.layout_fr_songlist, null);

        // The list is wired before the pages go into the adapter, so click and load-more handlers
        // are in place as soon as page 0 is shown.
        bindSongList(songListPage);

        albumCover = coverPage.findViewById(R.id.album_cover_view);
        singleLrc = coverPage.findViewById(R.id.lrc_view_single);
        fullLrc = lrcPage.findViewById(R.id.lrc_view_full);

        // The cover's initial rotation follows whether the service is already playing.
        albumCover.setPlaying(getPlayService().isPlaying());

        pages = new ArrayList<>(3);
        pages.add(songListPage);
        pages.add(coverPage);
        pages.add(lrcPage);
        pager.setAdapter(new ViewPagerAdapter(pages));
        // Opens on the cover page rather than the list.
        pager.setCurrentItem(1);
    }

    /**
     * bind the song list and set up its listeners
     */
    private void bindSongList(View view){
        songList = view.findViewById(R.id.lv_songlist);

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps until a list is loaded. The playlist is handed to the service
                // before playing so that the tapped position indexes the same list the service
                // holds.
                if(playlist!=null && playlist.size()>0){
                    userSelected = true;
                    getPlayService().setPlaylist(playlist);
                    playSong(playlist.get(position), position);
                }
            }
        });

        songList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the check, so the counter also advances when no request is
                // sent.
                pageIndex++;

                // PlaylistFragment clears this flag when a saved playlist is opened, which makes
                // every load-more end at once.
                if(ApiUrls.hasMorePages) {
                    loadMoreSongs(ApiUrls.baseUrl + "?page=" + pageIndex);
                }
                else
                {
                    // Ends the list's loading state when there is nothing more to fetch.
                    songList.onLoadMoreComplete();
                }
            }
        });
    }

    /**
     * Each call makes a new ad request. On load, it inflates native_ad_layout into the given
     * container, fills in the title, social context, body, call-to-action, icon, media and
     * AdChoices icon, and then hides the album cover. Errors and clicks are ignored, so if loading
     * fails the cover stays visible.
     */
    private void showNativeAd(final LinearLayout container) {
        nativeAd = new NativeAd(getActivity(), ApiUrls.adPlacementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Add the Native Ad View to your ad container
                adContainer = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, container, false);
                // Inflated with attachToRoot false and then added here explicitly, so the ad view
                // enters the container once.
                container.addView(adContainer);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = adContainer.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adContainer.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adContainer.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = adContainer.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole container is registered, but only the title and call-to-action views
                // respond to clicks.
                nativeAd.registerViewForInteraction(container, clickableViews);
                // INVISIBLE keeps the cover's layout space, so the surrounding layout does not
                // shift.
                albumCover.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }
    // 播放音乐
    public void playSong( Song song,int position) {
        // load lrc file if not downloaded
        String lrcName = FileUtils.getFileName(song.getArtist(), song.getTitle());
        // The lyrics file name comes from the artist and title inside the music directory. It is
        // downloaded only when the file is missing and the song has a lyric link; the lyric views
        // are loaded separately by loadLrc.
        if(!new File(FileUtils.getMusicDir() + lrcName).exists() && !TextUtils.isEmpty(song.getLyricLink())){
            // download lrc file for lyrics
            downloadLrc(song.getLyricLink(), lrcName);
        }

        // load album cover
        loadCover(song.getImageLink(),song);

        // 播放音乐
        getPlayService().setPosition(position);
        // The position is set before playSong so that the service's index matches the song within
        // its playlist.
        getPlayService().playSong(song);
    }

    /**
     * Saves the file into the music directory under lrcName; all three callbacks are empty, so
     * neither the result nor a failure is reported.
     */
    private void downloadLrc(String link, final String lrcName) {
        Downloader.downloadFile(link, FileUtils.getMusicDir(),lrcName, new ResultCallback<File>() {
            @Override
            public void onSuccess(File file) {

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
     * Stores the downloaded bitmap on the song, which lets loadCoverArt reuse it instead of
     * downloading again; on failure the song's cover stays as it was.
     */
    private void loadCover(String url,final Song song) {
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
     * 加载音频列表
     */
    public void loadSongsFromLink(String link) {
        Log.d("test_link",link);
        // Resets paging so that the next load-more asks for page 2 of the new link.
        pageIndex = 1;
        new SongListTask(getActivity()){
            @Override
            protected void onPostExecute(Object arr) {
                // Casts the task's untyped result and routes it into deliverSongs.
                deliverSongs((ArrayList<Song>)arr);
            }
            @Override
            protected void deliverSongs(ArrayList<Song> songs) {
                super.deliverSongs(songs);
                playlist= new ArrayList<>();
                // The list shows the new playlist even when this load brought no songs.
                // 记得用适配器适配,用自定义的Item
                songAdapter = new SongListAdapter(getActivity(), playlist);
                songList.setAdapter(songAdapter);
                if(songs!=null && songs.size()>0) {
                    playlist.addAll(songs);
                    // A short list (for example two songs) leaves room, so the ad goes into the
                    // list page.
                    if(songs.size()<=3 && songListPage!=null) {
                        LinearLayout mainLayout = songListPage.findViewById(R.id.mainContainer);
                        showNativeAd(mainLayout);
                    }
                    // Clears the highlighted row because old positions no longer match the new
                    // list, then switches to the list page.
                    SongListAdapter.selectedPosition = -1;
                    userSelected = false;
                    if (pager != null)
                        pager.setCurrentItem(0);
                    songList.onLoadMoreComplete();
                }
            }
        }.execute(link);
    }
    // 更新音频列表
    public void setSongs(final ArrayList<Song> songs) {
        // Works like loadSongsFromLink but takes songs already in memory. The playlist is filled
        // from the captured songs argument, while the ad check uses the task's result size;
        // pageIndex is not reset.
        new SongListSetTask(){
            @Override
            protected void onPostExecute(Object arr) {
                deliverSongs((ArrayList<Song>)arr);
            }

            protected void deliverSongs(ArrayList<Song> result) {
                super.onPostExecute(result);
                playlist=new ArrayList<>();
                playlist.addAll(songs);
                Log.d("test_arr",""+playlist.size());
                // 记得用适配器适配,用自定义的Item
                songAdapter = new SongListAdapter(getActivity(), playlist);
                songList.setAdapter(songAdapter);
                // Clears the highlighted row for the new list.
                SongListAdapter.selectedPosition=-1;

                if(result.size()<=3 && songListPage!=null) {
                    LinearLayout mainLayout = songListPage.findViewById(R.id.mainContainer);
                    showNativeAd(mainLayout);
                }
                userSelected = false;
                if (pager != null)
                    pager.setCurrentItem(0);
                songList.onLoadMoreComplete();
            }
        }.execute(songs);
    }
    /**
     * 加载更多音频
     */
    public void loadMoreSongs(String link) {
        // Appends the next page to the current playlist and refreshes the existing adapter in
        // place. The extended list is passed back to the service. Every branch ends the list's
        // loading state.
        Log.d("test_link",link);
        new SongListTask(getActivity()){
            @Override
            protected void onPostExecute(Object arr) {
                deliverSongs((ArrayList<Song>)arr);
            }
            @Override
            protected void deliverSongs(ArrayList<Song> songs) {
                super.deliverSongs(songs);
                if(songs!=null && songs.size()>0) {

                    if(songs!=null && songs.size()>0) {
                        playlist.addAll(songs);
                        songAdapter.notifyDataSetChanged();
                        getPlayService().setPlaylist(playlist);
                        songList.onLoadMoreComplete();
                    }
                    else
                    {
                        songList.onLoadMoreComplete();
                    }
                } else {
                    songList.onLoadMoreComplete();
                }
            }
        }.execute(link);
    }


    public void showCoverPage()
    {
        // Does nothing while the pager is null.
        if (pager != null)
            pager.setCurrentItem(1);
    }


    /**
     * 更新播放模式图片
     */
    private void updateModeIcon() {
        // The stored play-mode value is used directly as the drawable level for the mode button.
        int imgLevel = PlayerSettings.getPlayMode();
        modeButton.setImageLevel(imgLevel);
    }

    /**
     * 更新进度条及当前播放时间
     */
    public void updateProgress(int progress) {
        // Progress is in milliseconds, since the bar's max is duration * 1000. Lyrics follow every
        // call once lines are loaded, but the time label is rewritten only after at least 1000 ms
        // past lastProgress: with lastProgress 5000, a progress of 5600 is skipped and 6000 writes
        // 00:06.
        progressBar.setProgress(progress);
        if (singleLrc.hasLines()) {
            singleLrc.updatePosition(progress);
            fullLrc.updatePosition(progress);
        }
        if (progress - lastProgress >= 1000) {
            currentTimeView.setText(formatTime(progress));
            lastProgress = progress;
        }
    }

    /**
     * 切换歌曲
     */
    public void onSongChanged(final Song song) {
        // Refreshes from the given song; after a user pick it refreshes again from the service's
        // current song, which is the one actually playing.
        updateSongInfo(song);

        // update song on selection
        if (userSelected) {
            updateSongInfo(getPlayService().getCurrentSong());
        }
    }

    public void setPlayingIndex(int position)
    {
        // The adapter reads the static selectedPosition to highlight a row; songAdapter must
        // already be set.
        SongListAdapter.selectedPosition = position;
        songAdapter.notifyDataSetChanged();
    }
    /**
     * 暂停
     */
    public void showPaused() {
        playButton.setSelected(false);
        // Stops the cover's rotation along with the play button's state.
        albumCover.stopRotation();
    }


    /**
     * 开始播放
     */
    public void showPlaying() {
        playButton.setSelected(true);
        albumCover.startRotation();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.iv_mode:
                toggleMode();
                break;
            case R.id.iv_prev:
                previous();
                break;
            case R.id.iv_play:
                play();
                break;
            case R.id.iv_next:
                next();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot on the page being shown.
        indicator.setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onMoreClicked(int position)
    {
        // Negative positions are ignored; non-negative ones index the current playlist.
        if (position >= 0) {
            SongOptionsDialog songOptionsDialog = new SongOptionsDialog(getActivity());
            songOptionsDialog.showMoreOptions(playlist.get(position));
        }
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only while a song is playing or paused; otherwise the bar snaps back to 0. A seek
        // also moves both lyric views and the time label, and resets lastProgress so that the next
        // updateProgress compares against the seek point.
        if (seekBar == progressBar) {
            if (getPlayService().isPlaying() || getPlayService().isPaused()) {
                int progress = seekBar.getProgress();
                getPlayService().seekTo(progress);
                singleLrc.seekToTime(progress);
                fullLrc.seekToTime(progress);
                currentTimeView.setText(formatTime(progress));
                lastProgress = progress;
            } else {
                seekBar.setProgress(0);
            }
        }
    }

    /**
     * update the UI:song name,singer,duration,cover and lyrics
     */
    private void updateSongInfo(Song song) {
        // Returns early for a null song. Duration is in seconds and is converted to milliseconds:
        // 215 gives a bar max of 215000 and a total of 03:35.
        if (song == null)
            return;

        titleView.setText(song.getTitle());
        artistView.setText(song.getArtist());
        progressBar.setMax(song.getDuration() * 1000);
        progressBar.setProgress(0);
        lastProgress = 0;
        currentTimeView.setText(R.string.play_time_start);
        totalTimeView.setText(formatTime(song.getDuration() * 1000));

        // Cover and lyrics are loaded only when the link is not a local path containing "/sdcard"
        // or "/storage".
        if(!song.getLink().contains("/sdcard") && !song.getLink().contains("/storage")){
            loadCoverArt(song);
            loadLrc(song);
        }

        // Preparing counts as playing, so the button is selected and the cover rotates while the
        // song is buffering.
        if (getPlayService().isPlaying() || getPlayService().isPreparing()) {
            playButton.setSelected(true);
            albumCover.startRotation();
        } else {
            playButton.setSelected(false);
            albumCover.stopRotation();
        }
    }

    private void play() {
        // Toggling is left to the service; the button state changes only when showPlaying,
        // showPaused or updateSongInfo run.
        getPlayService().playPause();
    }

    private void next() {
        getPlayService().playNext();
    }

    private void previous() {
        getPlayService().playPrevious();
    }


    /**
     * Its onReceive is empty, so volume broadcasts cause no change on screen.
     */
    private  BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * 切换播放模式
     */
    private void toggleMode() {
        // Cycles LOOP to SHUFFLE to SINGLE and back to LOOP, showing a toast for the new mode. The
        // new mode is saved to PlayerSettings and the icon is refreshed from the saved value.
        PlayMode playMode = PlayMode.fromValue(PlayerSettings.getPlayMode());
        switch (playMode) {
            case LOOP:
                playMode = PlayMode.SHUFFLE;
                ToastUtils.show(R.string.mode_shuffle);
                break;
            case SHUFFLE:
                playMode = PlayMode.SINGLE;
                ToastUtils.show(R.string.mode_one);
                break;
            case SINGLE:
                playMode = PlayMode.LOOP;
                ToastUtils.show(R.string.mode_loop);
                break;
        }
        PlayerSettings.setPlayMode(playMode.getValue());
        updateModeIcon();
    }

    /**
     * 返回上一级页面
     */
    private void goBack() {
        getActivity().onBackPressed();
        // 防止点击过快导致Activity多次回退
        backButton.setEnabled(false);
        // The button is enabled again after 300 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backButton.setEnabled(true);
            }
        }, 300);
    }

    /**
     * 加载专辑封面
     */
    private void loadCoverArt(final Song song) {
        // Reuses the cover already stored on the song if present, otherwise downloads it. The
        // cover is scaled and cropped to a square half the screen width (a 1080 px screen gives
        // 540 x 540) and made circular, and the background is a radius-50 blur of the full
        // original. On download failure the default cover and background are used.
        if (song.getCover() == null) {
            Downloader.loadBitmap(song.getImageLink(), new ResultCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Bitmap cover = BitmapUtil.scaleAndCrop(bitmap,
                            ScreenUtils.getScreenWidth() / 2,
                            ScreenUtils.getScreenWidth() / 2);
                    cover = BitmapUtil.toCircle(cover);
                    albumCover.setCoverBitmap(cover);
                    // 直接使用原图做背景模糊图
                    Bitmap playBg = BitmapUtil.blur(bitmap, 50);
                    playBackground.setImageBitmap(playBg);
                }

                @Override
                public void onFailure(Exception e) {
                    albumCover.setCoverBitmap(ImageCache.getInstance().getCover(null));
                    playBackground.setImageResource(R.drawable.play_page_default_bg);
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            Bitmap cover = BitmapUtil.scaleAndCrop(song.getCover(),
                    ScreenUtils.getScreenWidth() / 2,
                    ScreenUtils.getScreenWidth() / 2);
            cover = BitmapUtil.toCircle(cover);
            albumCover.setCoverBitmap(cover);
            // 直接使用原图做背景模糊图
            Bitmap playBg = BitmapUtil.blur(song.getCover(), 50);
            playBackground.setImageBitmap(playBg);
        }
    }

    /**
     * 加载歌词
     */
    private void loadLrc(final Song song) {
        // if lrc is not downloaded,download it first
        final String lrcPath = FileUtils.getMusicDir() + FileUtils.getFileName(song.getArtist(), song.getTitle());

        // If the file is missing and a link exists, the views load only after a successful
        // download. In every other case loadLrcFile is given the path directly.
        if(!new File(lrcPath).exists() && !TextUtils.isEmpty(song.getLyricLink())){
            // download lrc file for lyrics
            Downloader.downloadFile(song.getLyricLink(), FileUtils.getMusicDir(), FileUtils.getFileName(song.getArtist(), song.getTitle()), new ResultCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    loadLrcFile(lrcPath);
                }

                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            });

        } else {
            loadLrcFile(lrcPath);
        }
    }

    private void loadLrcFile(String lrcPath){
        File lrcFile = new File(lrcPath);

        // Both views load the same file so that the single-line and full lyrics stay in step.
        singleLrc.loadLrc(lrcFile);
        fullLrc.loadLrc(lrcFile);
    }
    private String formatTime(long time) {
        // Turns a millisecond value into mm:ss.
        return TimeFormat.format("mm:ss", time);
    }

    /**
     * Unregisters the receiver registered in onResume and cancels a pending ad before calling super.
     */
    @Override
    public void onDestroy() {
        // Unregister the receiver
        getContext().unregisterReceiver(volumeReceiver);
        adTimer.cancel();
        super.onDestroy();
    }

    /**
     * Required by SongSelectListener; does nothing here.
     */
    @Override
    public void onSongDeleted(Song song) {
    }
}
