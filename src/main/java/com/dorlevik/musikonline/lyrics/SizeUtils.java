/*
 * Unit conversions for drawing sizes. sp also follows the user's font scale while dp follows only
 * density, so at density 2 dpToPx(8) gives 16.
 */
package com.dorlevik.musikonline.lyrics;

import android.content.Context;
import android.util.TypedValue;

/**
 * sp and dp to pixels on the context's display.
 */
class SizeUtils {

	static float spToPx(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
