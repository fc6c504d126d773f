package com.dorlevik.musikonline.ui;

import java.util.Locale;

/**
 * Fills "mm" and "ss" in a pattern with the minutes and seconds of a time in milliseconds, also
 * inside a longer text: format("Timer(mm:ss)", 95000) gives "Timer(01:35)".
 */
public class TimeFormat {

	public static String format(String pattern, long millis) {
		long seconds = millis / 1000;
		return pattern.replace("mm", String.format(Locale.US, "%02d", seconds / 60))
				.replace("ss", String.format(Locale.US, "%02d", seconds % 60));
	}
}
