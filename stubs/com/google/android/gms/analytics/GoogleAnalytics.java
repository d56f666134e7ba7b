// Stand-in for Google Analytics in Play services (not available on the host): hands out trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The tracking ID is ignored; real trackers send hits under it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
