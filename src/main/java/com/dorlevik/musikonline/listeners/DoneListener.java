/*
 * Single callback that signals some piece of work has finished.
 */
package com.dorlevik.musikonline.listeners;

public interface DoneListener {

	void onDone();
}
