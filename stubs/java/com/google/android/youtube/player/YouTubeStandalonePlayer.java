// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// package registry serves. Replaces YouTubeStandalonePlayer. Here createVideoIntent builds an
// ACTION_VIEW intent for vnd.youtube:<videoId> aimed at the YouTube app, with the start time,
// autoplay and lightbox choices as extras.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    public static final String EXTRA_DEVELOPER_KEY = "developer_key";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_START_TIME_MILLIS = "start_time_millis";
    public static final String EXTRA_AUTOPLAY = "autoplay";
    public static final String EXTRA_LIGHTBOX_MODE = "lightbox_mode";

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        if (videoId == null) {
            throw new NullPointerException("The videoId cannot be null");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage(YouTubeApiServiceUtil.YOUTUBE_PACKAGE);
        intent.putExtra(EXTRA_DEVELOPER_KEY, developerKey);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_START_TIME_MILLIS, timeMillis);
        // The YouTube app's own deep-link extra for the start position.
        intent.putExtra("t", timeMillis / 1000);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        intent.putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode);
        intent.putExtra("force_fullscreen", !lightboxMode);
        return intent;
    }
}
