/*
 * Stand-in for Google Analytics (its hits go to a server that must not be contacted from here):
 * only the members AnalyticsManager calls. Its trackers log each hit.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
