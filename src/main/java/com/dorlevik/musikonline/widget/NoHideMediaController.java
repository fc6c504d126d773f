/*
 * Overrides MediaController.hide with an empty method, so neither timed nor requested hiding
 * removes the controls.
 */
package com.dorlevik.musikonline.widget;

import android.content.Context;
import android.widget.MediaController;

public class NoHideMediaController extends MediaController{

	public NoHideMediaController(Context context) {
		super(context);
	}
	@Override
	public void hide() {
		// Keeps the controller on screen.
	}

}
