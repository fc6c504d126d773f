package com.dorlevik.musikonline.ui;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to rescan one file, so the media store forgets a deleted song.
 */
public class MediaRefresher {

	public MediaRefresher(Context context, File file) {
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[]{file.getAbsolutePath()}, null, null);
	}
}
