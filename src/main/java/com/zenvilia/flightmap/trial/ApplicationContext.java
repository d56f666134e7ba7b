/*
 * Sets up crash reporting and a Google Analytics tracker once, when the application process
 * starts. The analytics instance and tracker are kept in public static fields, so they exist
 * before any activity is created.
 */
package com.zenvilia.flightmap.trial;

import crash.reporting.sdk.core.CrashReporter;

import android.app.Application;

import com.crash.logging.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ApplicationContext extends Application {

	private static ApplicationContext instance;

	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	private String trackingId = "UA-00000000-0";

	@Override
	public void onCreate() {
		super.onCreate();

		instance = (ApplicationContext) getApplicationContext();

		// Init crash Reporter
		CrashReporter.init(this, new Logger());

		analytics = GoogleAnalytics.getInstance(this);
		// Queued analytics hits are sent in batches every 1800 seconds instead of one by one.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker(trackingId);
		tracker.enableExceptionReporting(true);
		tracker.enableAutoActivityTracking(true);
		tracker.enableAdvertisingIdCollection(true);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
