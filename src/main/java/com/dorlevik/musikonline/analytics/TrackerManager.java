package com.dorlevik.musikonline.analytics;

import android.content.Context;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.g;
import com.dorlevik.musikonline.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Single process-wide owner of the analytics trackers, one per target.
 */
public final class TrackerManager {

    public static enum TrackerTarget {
        APP
    }

    private static TrackerManager instance;

    /**
     * Must be called exactly once, before any getInstance2. A second call throws.
     */
    public static synchronized void initialize2(final Context appContext) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new TrackerManager(appContext);
    }

    public static synchronized TrackerManager getInstance2() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    private final Map<TrackerTarget, g> trackers = new HashMap<TrackerTarget, g>();
    private final Context appContext;

    private TrackerManager(final Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Creates a tracker on the first request for a target and returns the same one afterwards.
     */
    public synchronized g getTracker(TrackerTarget trackerID) {
        if (!trackers.containsKey(trackerID)) {
            switch (trackerID) {
                case APP:
                    g appTracker = c.a(appContext).a(R.xml.app_tracker);
                    trackers.put(trackerID, appTracker);
                    break;
                // Only APP is handled. Any new enum value must get a case here.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + trackerID);
            }
        }

        return trackers.get(trackerID);
    }
}
