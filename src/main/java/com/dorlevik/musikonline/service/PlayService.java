/*
 * Plays a playlist of songs through one MediaPlayer, and exposes the player to activities through
 * a binder and to receivers through action Intents. playSong prepares a song asynchronously;
 * onPrepared then starts it, takes audio focus, registers the noisy receiver and starts 100 ms
 * progress ticks. pausePlayback undoes those steps and asks ForegroundService for the paused
 * notification. Next and previous choose an index from the play mode in PlayerSettings, and play
 * wraps it into the list. release tears all of this down, after which the player is null and every
 * public entry point returns early or reports false.
 */
package com.dorlevik.musikonline.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.enums.PlayMode;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.receiver.NoisyAudioStreamReceiver;
import com.dorlevik.musikonline.ui.PlayerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Stored by reference from setPlaylist and null until it is set.
     */
    private ArrayList<Song> playlist;

    /**
     * Becomes null only in release; isPlaying, isPaused and isPreparing check for null first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AudioManager audioManager;
    private NotificationManager notificationManager;

    /**
     * True only between a pausePlayback that paused the player and the next startPlayback.
     */
    private boolean paused;
    /**
     * Index into playlist of the current song, kept in range by play.
     */
    private int position;

    /**
     * Registered in startPlayback and unregistered in pausePlayback or release, so the calls must
     * stay paired.
     */
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();

    /**
     * Created with the service, so the progress and timer runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    private PlaybackCallback callback;
    /**
     * Milliseconds left, counted down by timerRunnable in steps of 1000.
     */
    private long sleepTimerRemaining;
    private boolean preparing;
    public Song currentSong;
    /**
     * Copied from every start Intent.
     */
    private String title = "";
    private String singer = "";
    private String linkImage = "";
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Registering the completion listener here makes each finished song call playNext.
        mediaPlayer.setOnCompletionListener(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new PlayBinder, and each one returns this same service.
        return new PlayBinder();
    }

    /**
     * Starts or reuses this service and hands it the action, so callers need no binding.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.example.music.ACTION_MEDIA_PLAY_PAUSE":
                    playPause();
                    break;
                case "com.example.music.ACTION_MEDIA_NEXT":
                    playNext();
                    break;
                case "com.example.music.ACTION_MEDIA_PREVIOUS":
                    playPrevious();
                    break;
            }
            // Each action overwrites these, and they become null when the Intent has no such
            // extras.
            title = intent.getStringExtra("title");
            singer = intent.getStringExtra("singer");
            linkImage = intent.getStringExtra("link_image");

            // Checked after the switch, so this action closes every activity through AppManager
            // and then releases the player and the service.
            if (intent.getAction().equals("com.dorlevik.musiconline.action.stopforeground")) {
                AppManager.finishAll();
                release();
            }
        }
        // The service is not restarted after being killed, so it never gets a null restart Intent.
        return START_NOT_STICKY;
    }

    public void setPlaylist(ArrayList<Song> data) {
        playlist = data;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps the index once in each direction. For a list of 5, play(5) plays index 0 and play(-1)
     * plays index 4. Nothing happens until a playlist is set.
     */
    public void play(int position) {
        if (playlist != null) {
            if (position < 0) {
                position = playlist.size() - 1;
            } else if (position >= playlist.size()) {
                position = 0;
            }
            setPosition(position);
            Song song = playlist.get(position);
            playSong(song);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * prepareAsync returns at once, and playback starts in onPreparedListener. While preparing is
     * true, playPause ignores input. The song's link is the data source.
     */
    public void playSong(Song song) {
        // After release the player is gone and the service is stopping.
        if (mediaPlayer == null) {
            return;
        }
        try {
            // reset returns the player to idle from any earlier state, which setDataSource
            // requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getLink());
            mediaPlayer.prepareAsync();
            preparing = true;
            // Playback starts only when onPrepared runs, so currentSong and the callback update
            // before the song is heard.
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            // Set before the callback, which may read the current song back.
            currentSong = song;
            if (callback != null) {
                callback.onSongChanged(song);
            }
            // Posts the playing notification right away; startPlayback posts it again once the
            // song starts.
            showPlayingNotification(song);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * While preparing, input is dropped. Otherwise it pauses a playing song, resumes a paused one,
     * or else plays the song at position, for example on first start or after an error.
     */
    public void playPause() {
        if (isPreparing()) {
            return;
        }
        if (isPlaying()) {
            pausePlayback();
        } else if (isPaused()) {
            resumePlayback();
        } else {
            play(getPosition());
        }
    }

    /**
     * Each call registers noisyReceiver, so it must alternate with pausePlayback or release, which
     * unregister it.
     */
    private void startPlayback() {
        mediaPlayer.start();
        paused = false;
        handler.post(progressRunnable);
        showPlayingNotification(this.currentSong);
        audioManager.requestAudioFocus(PlayService.this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        registerReceiver(noisyReceiver, noisyFilter);
    }

    private void pausePlayback() {
        // This guard makes pausing when not playing a no-op, so focus, receiver and notification
        // are touched only on a real pause.
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressRunnable);
            showPausedNotification(this.currentSong);
            audioManager.abandonAudioFocus(this);
            unregisterReceiver(noisyReceiver);
            if (callback != null) {
                callback.onPaused();
            }
        }
    }

    private void resumePlayback() {
        if (isPaused()) {
            startPlayback();
            if (callback != null) {
                callback.onResumed();
            }
        }
    }

    /**
     * SHUFFLE picks a random index in 0..size-1 and SINGLE replays the current index. LOOP moves
     * one forward, and play wraps the last index back to 0.
     */
    public void playNext() {
        PlayMode playMode = PlayMode.fromValue(PlayerSettings.getPlayMode());
        switch (playMode) {
            case SHUFFLE:
                position = new Random().nextInt(playlist.size());
                play(position);
                break;
            case SINGLE:
                play(position);
                break;
            case LOOP:
                play(position + 1);
                break;
        }
    }

    /**
     * Any mode other than SHUFFLE or SINGLE steps back one; from index 0, play wraps -1 to the
     * last song.
     */
    public void playPrevious() {
        PlayMode playMode = PlayMode.fromValue(PlayerSettings.getPlayMode());
        switch (playMode) {
            case SHUFFLE:
                position = new Random().nextInt(playlist.size());
                play(position);
                break;
            case SINGLE:
                play(position);
                break;
            default:
                play(position - 1);
                break;
        }
    }

    /**
     * 调整播放进度
     */
    public void seekTo(int msec) {
        // Seeking only while playing or paused keeps it away from a player that is preparing or
        // idle.
        if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(msec);
            if (callback != null) {
                callback.onProgressChanged(msec);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mediaPlayer != null && paused;
    }

    public boolean isPreparing() {
        return mediaPlayer != null && preparing;
    }

    public int getPosition() {
        return position;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    private void showPlayingNotification(Song song) {
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction("com.dorlevik.musiconline.action.startforeground");
        startService(intent);
    }

    private void showPausedNotification(Song song) {
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction("com.dorlevik.musiconline.action.pause");
        startService(intent);
    }

    /**
     * Every kind of focus loss pauses playback. A later focus gain is not handled, so playback
     * stays paused until the user resumes.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    pausePlayback();
                }
                break;
        }
    }

    /**
     * Adds 1000 because the first run subtracts 1000 at once. For 60000: the ticks report 60000,
     * 59000, and so on down to 1000, and release runs about 60 s after the call.
     */
    public void setSleepTimer(long duration) {
        cancelSleepTimer();
        if (duration > 0) {
            sleepTimerRemaining = duration + 1000;
            handler.post(timerRunnable);
        } else {
            // A zero or negative duration cancels the timer and reports 0 to the callback.
            sleepTimerRemaining = 0;
            if (callback != null) {
                callback.onTimerTick(sleepTimerRemaining);
            }
        }
    }

    private void cancelSleepTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Cleared before startPlayback so playPause accepts input again once sound begins.
            preparing = false;
            startPlayback();
        }
    };

    /**
     * Reposts itself every 100 ms even when not playing, and reports only while playing. Only
     * pausePlayback and release remove it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && callback != null) {
                callback.onProgressChanged(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 100);
        }
    };

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            sleepTimerRemaining -= 1000;
            if (sleepTimerRemaining > 0) {
                if (callback != null) {
                    callback.onTimerTick(sleepTimerRemaining);
                }
                handler.postDelayed(this, 1000);
            } else {
                // When time runs out, all activities are closed and the service is released.
                AppManager.finishAll();
                release();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the AppManager reference so other code no longer reaches this stopped service.
        AppManager.setPlayService(null);
        super.onDestroy();
    }

    // 释放
    public void release() {
        // A second release finds the player already gone.
        if (mediaPlayer == null) {
            return;
        }
        // Undoes the playing state if a song is playing.
        pausePlayback();
        // Between songs (preparing the next, or after a completion) nothing is playing, so
        // pausePlayback did nothing: what startPlayback set up is undone here as well.
        handler.removeCallbacks(progressRunnable);
        audioManager.abandonAudioFocus(this);
        try {
            unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException e) {
            // not registered: nothing has started, or pausePlayback already unregistered it
        }
        cancelSleepTimer();
        // After release the player cannot be reused, so the field is nulled to make later calls
        // return early.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        // Removes the paused notification, which was posted with notify rather than as a
        // foreground notification.
        notificationManager.cancel(101);

        // Tells ForegroundService to drop its notification and stop itself.
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction("com.dorlevik.musiconline.action.stopforeground");
        startService(intent);

        AppManager.setPlayService(null);
        stopSelf();
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    public boolean hasPlaylist() {
        // False when the playlist is unset or empty.
        return playlist != null && playlist.size() > 0;
    }

    /**
     * Hands bound clients this service instance so they can call its public methods.
     */
    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }
}
