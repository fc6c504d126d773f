package com.dorlevik.musikonline.listeners;

import com.dorlevik.musikonline.model.Song;

public interface SongSelectListener {

	/**
	 * SongOptionsDialog calls this after a song file is deleted.
	 */
	void onSongDeleted(Song song);

	void onMoreClicked(int position);
}
