/*
 * Listener through which PlayService reports pause, resume, song change, progress in milliseconds,
 * and sleep-timer ticks.
 */
package com.dorlevik.musikonline.service;

import com.dorlevik.musikonline.model.Song;

public interface PlaybackCallback {

    void onPaused();

    void onResumed();

    void onTimerTick(long remaining);

    void onProgressChanged(int progress);

    void onSongChanged(Song song);
}
