package com.dorlevik.musikonline.listeners;

import com.dorlevik.musikonline.model.Song;

public interface SongSelectListener {

	/**
	 * SongOptionsDialog also calls this after a song file is deleted.
	 */
	void onSongSelected(Song song);

	void onProgress(int percent);
}
