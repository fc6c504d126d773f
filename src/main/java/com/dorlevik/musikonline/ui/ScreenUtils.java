/*
 * Reads display measures through a context that init stores once.
 */
package com.dorlevik.musikonline.ui;

import android.content.Context;

/**
 * Screen measures taken once from the application context.
 */
public class ScreenUtils {

	private static Context context;

	public static void init(Context context) {
		// Holding the application context keeps no activity alive; init must come before the
		// getters.
		ScreenUtils.context = context.getApplicationContext();
	}

	public static int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getStatusBarHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the system defines no status_bar_height dimension.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
