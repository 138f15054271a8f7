package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's start call: no ad network is reached; it only logs the call.
 */
public final class StartAppSDK {

	public static void init(Activity activity, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "init " + appId + " returnAds=" + returnAds + " from "
				+ activity.getClass().getSimpleName());
	}
}
