/*
 * Wraps one tracker built from the ga_trackingId string. BuildAndSend sends an event hit, and
 * setCustomDimensionsOnTracker stores three values on the tracker so that hits sent after it carry
 * them.
 */
package com.torlavia.academy_lib.tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torlavia.academy_lib.R;

/**
 * Sends the app's events, and the user's custom dimensions, to its analytics tracker.
 */
public class AnalyticsManager {

    private Tracker tracker;

    public AnalyticsManager(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
    }

    public void BuildAndSend(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void setCustomDimensionsOnTracker(String email, String vouchercode, String language) {
        // Indexes 1, 2 and 3 hold the email, voucher code and language, and the analytics property
        // has to define dimensions at those indexes.
        tracker.set("&cd1", email);
        tracker.set("&cd2", vouchercode);
        tracker.set("&cd3", language);
    }
}
