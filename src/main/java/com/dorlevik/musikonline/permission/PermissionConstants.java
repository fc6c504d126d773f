package com.dorlevik.musikonline.permission;

import android.Manifest;

/**
 * Storage permissions the music screens ask for; index 1 is the one checked before reading.
 */
public class PermissionConstants {

	public static final String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
}
