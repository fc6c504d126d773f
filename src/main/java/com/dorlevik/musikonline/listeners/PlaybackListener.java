package com.dorlevik.musikonline.listeners;

import com.dorlevik.musikonline.model.Song;

import java.util.ArrayList;

/**
 * Told by the pages what to show: given songs or ApiUrls.streamLink on the play page, or the album,
 * singer or most-played page; each of those only when its boolean is true.
 */
public interface PlaybackListener {

	void onSongsLoaded(ArrayList<Song> songs);

	void onShowPlayPage(boolean autoPlay);

	void onShowAlbums(boolean show);

	void onShowSingers(boolean show);

	void onShowMostPlayed(boolean show);
}
