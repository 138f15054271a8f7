package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's ad calls: it shows nothing and only logs what it is asked.
 */
public final class StartAppAd {

	public static void showAd(Context context) {
		Log.i("StartAppAd", "showAd over " + context.getClass().getSimpleName());
	}

	public static void onBackPressed(Context context) {
		Log.i("StartAppAd", "onBackPressed in " + context.getClass().getSimpleName());
	}
}
