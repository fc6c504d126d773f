package com.dorlevik.musikonline.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Cover helpers: crop to a size, cut a circle, blur for the play page background.
 */
public class BitmapUtil {

	/**
	 * Scales the bitmap to cover width x height, then cuts the centre.
	 */
	public static Bitmap scaleAndCrop(Bitmap source, int width, int height) {
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		int scaledWidth = Math.max(width, Math.round(source.getWidth() * scale));
		int scaledHeight = Math.max(height, Math.round(source.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
		return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2,
				width, height);
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside.
	 */
	public static Bitmap toCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * Blurs by shrinking the bitmap by the radius and stretching it back with filtering.
	 */
	public static Bitmap blur(Bitmap source, int radius) {
		int factor = Math.max(1, radius / 4);
		Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / factor),
				Math.max(1, source.getHeight() / factor), true);
		return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
	}
}
