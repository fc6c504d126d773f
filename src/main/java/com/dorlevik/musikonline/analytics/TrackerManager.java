/*
 * Process-wide holder of analytics Tracker objects, created lazily per target. initialize must run
 * once with a Context before getInstance, which otherwise throws. getTracker builds the tracker
 * for a target on its first request from the app_tracker XML configuration and returns the cached
 * one afterwards. The static methods lock on the class, guarding the singleton field. getTracker
 * locks on the instance, guarding the map.
 */
package com.dorlevik.musikonline.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorlevik.musikonline.R;

import java.util.HashMap;
import java.util.Map;

public final class TrackerManager {

    /**
     * APP is the only value, so getTracker's default branch can be reached only if a value is
     * added without a matching case.
     */
    public static enum TrackerTarget {
        APP
    }

    private static TrackerManager instance;

    /**
     * Must be called exactly once, before any getInstance. A second call throws.
     */
    public static synchronized void initialize(final Context appContext) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new TrackerManager(appContext);
    }

    public static synchronized TrackerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    private final Map<TrackerTarget, Tracker> trackers = new HashMap<TrackerTarget, Tracker>();
    private final Context appContext;

    private TrackerManager(final Context appContext) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an activity.
        this.appContext = appContext.getApplicationContext();
    }

    public synchronized Tracker getTracker(TrackerTarget trackerID) {
        if (!trackers.containsKey(trackerID)) {
            switch (trackerID) {
                case APP:
                    Tracker appTracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    trackers.put(trackerID, appTracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + trackerID);
            }
        }

        return trackers.get(trackerID);
    }
}
