// Stand-in for Google Analytics' entry point (com.google.android.gms.analytics.GoogleAnalytics),
// which no package registry serves. Here it keeps one instance per app, hands out local trackers,
// and dispatchLocalHits() marks their pending hits as sent. Nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per app. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleAnalytics(app != null ? app : context);
        }
        return instance;
    }

    /** The stand-in ignores the tracker config resource. */
    public synchronized Tracker newTracker(int xmlResId) {
        Tracker tracker = new Tracker(xmlResId);
        trackers.add(tracker);
        return tracker;
    }

    /** Marks every tracker's pending hits as dispatched. */
    public synchronized void dispatchLocalHits() {
        for (Tracker tracker : trackers) {
            tracker.dispatch();
        }
    }
}
