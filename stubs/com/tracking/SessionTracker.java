package com.tracking;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service the screens report to: it sends nothing and only writes each
 * tracked screen's name to the log.
 */
public final class SessionTracker {
	private static final String TAG = "SessionTracker";

	public SessionTracker(Activity activity) {
		Log.i(TAG, "session for " + activity.getPackageName());
	}

	public static void trackScreen(Activity activity) {
		Log.i(TAG, "screen " + activity.getClass().getSimpleName());
	}
}
