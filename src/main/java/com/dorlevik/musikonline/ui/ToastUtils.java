package com.dorlevik.musikonline.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the application context, so no screen has to be passed around.
 */
public class ToastUtils {

	private static Context context;

	public static void init(Context context) {
		ToastUtils.context = context.getApplicationContext();
	}

	public static void show(int resId) {
		show(context.getString(resId));
	}

	public static void show(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
