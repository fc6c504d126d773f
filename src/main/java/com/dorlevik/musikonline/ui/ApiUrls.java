package com.dorlevik.musikonline.ui;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.application.AppManager;

/**
 * Catalogue addresses, built from the one root kept in the app's resources (api_root), and the
 * state the screens share while they hand a list or a mode to each other.
 */
public class ApiUrls {

	public static final String ROOT = AppManager.getContext().getString(R.string.api_root);

	/** Home: {"list_singer": {"most_play": [...], "list_singer": [...], "list_albums": [...]}}. */
	public static final String mostPlayedUrl = ROOT + "api/home";
	/** Paged with ?page=N. */
	public static final String mostPlayUrl = ROOT + "api/most_play";
	public static final String newSongsUrl = ROOT + "api/new_songs";
	public static final String albumUrl = ROOT + "api/albums";
	public static final String SINGER_LIST_URL = ROOT + "api/singers";
	/** ?keyword=K&type=T with type 1 songs, 2 albums, 3 singers. */
	public static final String SEARCH_URL = ROOT + "api/search";
	/** One album's songs by ?id_album=, one singer's by ?id_singer=. */
	public static final String ALBUM_URL = ROOT + "api/album_songs";
	public static final String SINGER_URL = ROOT + "api/singer_songs";

	public static final String bannerPlacementId = "YOUR_PLACEMENT_ID";
	public static final String nativeAdPlacementId = "YOUR_PLACEMENT_ID";
	public static final String nativeAdId = "YOUR_PLACEMENT_ID";
	public static final String adPlacementId = "YOUR_PLACEMENT_ID";

	/** Channel list, read with ?category_id=C; PlaylistFragment replaces it for a saved playlist. */
	public static String baseUrl = ROOT + "api/channels";
	public static boolean hasMorePages = true;
	public static String playlistId;

	/** Raw JSON arrays of the home response, parsed by AlbumArrayTask and SingerArrayTask. */
	public static String listAlbums = "[]";
	public static String listSinger = "[]";

	/** Song list of the tapped album or singer, loaded by the play page. */
	public static String streamLink = "";
	public static boolean artistSelected;
	public static boolean currentIsSinger;

	/** True once the play page shows a saved playlist, whose rows get the playlist options. */
	public static boolean hasPlayList;

	/** Set by the video list screen: a tap then opens the video in the YouTube player. */
	public static boolean videoMode;
	public static String channelId = "";
	public static String nextPageToken = "";

	public static boolean isLoading;
	public static boolean stateFlag;
}
