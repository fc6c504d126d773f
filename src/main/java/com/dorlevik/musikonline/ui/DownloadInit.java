package com.dorlevik.musikonline.ui;

import android.content.Context;

/**
 * Prepares the download folder at start, so the first download has a place to go.
 */
public class DownloadInit {

	public static void init(Context context) {
		FileUtils.getMusicDir();
	}
}
