// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// package registry serves. Replaces YouTubeInitializationResult. Here it is the result of the
// stand-in's YouTube-app availability check.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
