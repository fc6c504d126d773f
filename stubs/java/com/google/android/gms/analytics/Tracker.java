// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker), which no
// package registry serves. Here setScreenName(screenName) sets the screen name and send(hit)
// records the hit locally, with the current screen name under "&cd"; nothing is sent over the
// network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
    private int dispatchedCount;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Stores a copy of the hit with the current screen name added. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>();
        if (hit != null) {
            copy.putAll(hit);
        }
        if (screenName != null) {
            copy.put("&cd", screenName);
        }
        sentHits.add(copy);
    }

    /** Marks all stored hits as dispatched (used by GoogleAnalytics.dispatchLocalHits()). */
    synchronized void dispatch() {
        dispatchedCount = sentHits.size();
    }
}
