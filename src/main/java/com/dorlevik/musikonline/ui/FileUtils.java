package com.dorlevik.musikonline.ui;

import com.dorlevik.musikonline.application.AppManager;

import java.io.File;

/**
 * The folder that downloaded lyric files are kept in, and the file name of a song's lyrics, so the
 * screen that downloads a lyric and the play page that shows it meet on one file.
 */
public class FileUtils {

	/**
	 * Ends with a separator, because callers join it with a file name by concatenation.
	 */
	public static String getMusicDir() {
		File dir = new File(AppManager.getContext().getFilesDir(), "Music");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * For example "Singer - Title.lrc"; characters a file name can't hold become '_'.
	 */
	public static String getFileName(String artist, String title) {
		return (artist + " - " + title).replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc";
	}
}
