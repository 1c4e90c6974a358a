/*
 * Stand-in for Google Analytics' EasyTracker, which is not served by any registry. It takes the
 * screens' start and stop calls and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Does nothing here, unlike Google Analytics, which records the screen.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
