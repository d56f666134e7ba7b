// Stand-in for Google Analytics in Play services (not available on the host): writes each hit to the log, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    Tracker() {
    }

    /**
     * Empty here; the real tracker then reports uncaught exceptions as hits.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    // Logs e.g. "category=ui_action action=button_click label=show_gauges".
    public void send(Map<String, String> params) {
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            message.append(message.length() == 0 ? "" : " ").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.i("Tracker", message.toString());
    }
}
