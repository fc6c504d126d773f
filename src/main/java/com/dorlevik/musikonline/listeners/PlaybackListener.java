package com.dorlevik.musikonline.listeners;

import com.dorlevik.musikonline.model.Song;

import java.util.ArrayList;

/**
 * Observer of loaded songs and player state; each boolean carries the new state.
 */
public interface PlaybackListener {

	void onSongsLoaded(ArrayList<Song> songs);

	void onPlayingChanged(boolean playing);

	void onShuffleChanged(boolean shuffle);

	void onRepeatChanged(boolean repeat);

	void onFavoriteChanged(boolean favorite);
}
