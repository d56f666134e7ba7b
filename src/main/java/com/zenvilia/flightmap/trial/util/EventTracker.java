/*
 * Sends one analytics event hit, built from the given category, action and label, through the
 * shared tracker held in ApplicationContext.
 */
package com.zenvilia.flightmap.trial.util;

import com.google.android.gms.analytics.HitBuilders;
import com.zenvilia.flightmap.trial.ApplicationContext;

public class EventTracker {

	public static void sendEvent(String category, String action, String label) {
		
		ApplicationContext.tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build());

	}
	
}
