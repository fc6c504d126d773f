/*
 * Builds a PlayService through AppHost, registers it with AppManager, and gives it a playlist of
 * numbered songs and a callback that records only sleep-timer ticks. Tests call the service's
 * control methods directly, advance time with idle() and idleFor(), and read results back through
 * its getters, the Robolectric shadows and the intents the receivers start.
 */
package com.dorlevik.musikonline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dorlevik.musikonline.AppHost;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.enums.PlayMode;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.receiver.RemoteControlReceiver;
import com.dorlevik.musikonline.ui.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules playback rests on: position wrap, play-mode order, the sleep timer, release, pausing
 * on focus loss and noise, and the media keys.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest extends AppHost {

    private final ArrayList<Long> ticks = new ArrayList<>();

    private PlayService playing(int songs) {
        PlayService s = hostPlayService();
        AppManager.setPlayService(s);
        ArrayList<Song> list = new ArrayList<>();
        for (int i = 0; i < songs; i++) {
            Song song = new Song();
            song.setTitle("Song " + i);
            song.setLink("http://127.0.0.1:8765/files/audio/tone1.wav?" + i);
            list.add(song);
        }
        s.setPlaylist(list);
        s.setCallback(new PlaybackCallback() {
            public void onPaused() { }
            public void onResumed() { }
            public void onTimerTick(long remaining) { ticks.add(remaining); }
            public void onProgressChanged(int progress) { }
            public void onSongChanged(Song song) { }
        });
        return s;
    }

    @Test
    public void positionWrapsAtBothEnds() {
        PlayService s = playing(3);
        // With three songs, play(-1) wraps to the last index, 2, and play(3) wraps to 0.
        s.play(-1);
        assertEquals(2, s.getPosition());
        assertEquals("Song 2", s.getCurrentSong().getTitle());
        s.play(3);
        assertEquals(0, s.getPosition());
    }

    @Test
    public void playModesOrderNextAndPrevious() {
        PlayService s = playing(3);
        // LOOP wraps from 2 to 0 and back again, and SINGLE keeps playNext on the same song.
        // SHUFFLE is only checked to stay within 0..2.
        PlayerSettings.setPlayMode(PlayMode.LOOP.getValue());
        s.play(2);
        s.playNext();
        assertEquals(0, s.getPosition());
        s.playPrevious();
        assertEquals(2, s.getPosition());
        PlayerSettings.setPlayMode(PlayMode.SINGLE.getValue());
        s.playNext();
        assertEquals(2, s.getPosition());
        PlayerSettings.setPlayMode(PlayMode.SHUFFLE.getValue());
        for (int i = 0; i < 10; i++) {
            s.playNext();
            assertTrue(s.getPosition() >= 0 && s.getPosition() < 3);
        }
    }

    @Test
    public void playModeFromStoredValue() {
        // Stored values 0, 1 and 2 map to LOOP, SHUFFLE and SINGLE, and any other value falls back
        // to LOOP.
        assertEquals(PlayMode.SHUFFLE, PlayMode.fromValue(1));
        assertEquals(PlayMode.SINGLE, PlayMode.fromValue(2));
        assertEquals(PlayMode.LOOP, PlayMode.fromValue(0));
        assertEquals(PlayMode.LOOP, PlayMode.fromValue(-3));
        assertEquals(PlayMode.LOOP, PlayMode.fromValue(7));
    }

    @Test
    public void playPauseStartsPausesAndResumes() {
        PlayService s = playing(2);
        // From idle, the first toggle starts preparing the first song. idle() lets preparation
        // finish, and after that toggles alternate between pause and resume.
        s.playPause();
        assertTrue("preparing ignores input", s.isPreparing());
        idle();
        assertTrue(s.isPlaying());
        s.playPause();
        assertTrue(s.isPaused());
        assertFalse(s.isPlaying());
        s.playPause();
        assertTrue(s.isPlaying());
    }

    @Test
    public void sleepTimerTicksThenReleasesAtZero() {
        PlayService s = playing(1);
        s.play(0);
        idle();
        // A 3000 ms timer reports 3000 at once and one second less per idleFor(1000), so after two
        // seconds the ticks are [3000, 2000, 1000] and playback is still running. The third second
        // ends playback, clears AppManager's service and makes the service stop itself.
        s.setSleepTimer(3000);
        idle();
        idleFor(1000);
        idleFor(1000);
        assertEquals("[3000, 2000, 1000]", ticks.toString());
        assertTrue(s.isPlaying());
        idleFor(1000);
        assertFalse(s.isPlaying());
        assertNull(AppManager.getPlayService());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void releaseBetweenSongsUndoesPlaybackAndLaterActionsAreIgnored() {
        PlayService s = playing(2);
        s.play(0);
        idle();
        // This leaves the next song preparing but not playing, which is the state release is
        // tested in.
        s.playNext();
        assertTrue("the next song is preparing", s.isPreparing() && !s.isPlaying());
        s.release();
        // After release, no receiver is left for the becoming-noisy broadcast, and the service, as
        // focus listener, has abandoned audio focus.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).isEmpty());
        assertSame(s, shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
        // A play-pause command and a second release, both after release, must leave playback off
        // without throwing.
        s.onStartCommand(new Intent("com.example.music.ACTION_MEDIA_PLAY_PAUSE"), 0, 2);
        s.release();
        assertFalse(s.isPlaying());
    }

    @Test
    public void sleepTimerCancelReportsZero() {
        PlayService s = playing(1);
        s.setSleepTimer(60000);
        idle();
        // Setting 0 cancels the running timer and reports one 0 tick, and no further ticks follow
        // over the next five seconds.
        s.setSleepTimer(0);
        idleFor(5000);
        assertEquals("[60000, 0]", ticks.toString());
    }

    @Test
    public void focusLossAndNoisePause() {
        PlayService s = playing(1);
        s.play(0);
        idle();
        // A transient focus loss pauses playback.
        s.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(s.isPaused());
        s.playPause();
        assertTrue(s.isPlaying());
        // The broadcast's effect reaches the service as a started action intent. The loop skips
        // intents for components whose class name ends in ForegroundService, and onStartCommand
        // then applies the action it finds.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        Intent action = shadowOf(app).getNextStartedService();
        while (action != null && action.getComponent().getClassName().endsWith("ForegroundService")) {
            action = shadowOf(app).getNextStartedService();
        }
        s.onStartCommand(action, 0, 1);
        assertTrue(s.isPaused());
    }

    @Test
    public void mediaKeysMapToActionsOnRelease() {
        // Only key releases start an action: next, previous, headset hook and pause each map to a
        // media action, while a key press or a volume key starts nothing.
        assertEquals("com.example.music.ACTION_MEDIA_NEXT", keyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("com.example.music.ACTION_MEDIA_PREVIOUS", keyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals("com.example.music.ACTION_MEDIA_PLAY_PAUSE", keyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals("com.example.music.ACTION_MEDIA_PLAY_PAUSE", keyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertNull(keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertNull(keyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    }

    private String keyAction(int action, int code) {
        // Hands a media-button intent carrying the key event straight to RemoteControlReceiver,
        // and returns the action of the next service it started, or null if it started none.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
        new RemoteControlReceiver().onReceive(app, button);
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }
}
