// Stand-in for Google Analytics' entry point (com.google.android.gms.analytics, decompiled
// name c = GoogleAnalytics), which no package registry serves. Here it keeps one instance per
// app, hands out local trackers, and i() (dispatchLocalHits) marks their pending hits as sent.
// Nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static c instance;

    private final Context context;
    private final List<g> trackers = new ArrayList<g>();

    private c(Context context) {
        this.context = context;
    }

    /** getInstance(context): one instance per app. */
    public static synchronized c a(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new c(app != null ? app : context);
        }
        return instance;
    }

    /** newTracker(xmlResId): the stand-in ignores the tracker config resource. */
    public synchronized g a(int xmlResId) {
        g tracker = new g(xmlResId);
        trackers.add(tracker);
        return tracker;
    }

    /** dispatchLocalHits(): marks every tracker's pending hits as dispatched. */
    public synchronized void i() {
        for (g tracker : trackers) {
            tracker.dispatch();
        }
    }
}
