/*
 * Stores one int, the play mode, in a private preferences file.
 */
package com.dorlevik.musikonline.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the play mode (PlayMode's value) in SharedPreferences.
 */
public class PlayerSettings {

	private static final String PLAY_MODE = "play_mode";
	private static SharedPreferences preferences;

	/**
	 * This must run before the getter or the setter, which use preferences directly.
	 */
	public static void init(Context context) {
		preferences = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
	}

	public static int getPlayMode() {
		// Returns 0 until a mode has been saved.
		return preferences.getInt(PLAY_MODE, 0);
	}

	public static void setPlayMode(int mode) {
		preferences.edit().putInt(PLAY_MODE, mode).apply();
	}
}
