package com.utils;

import android.app.Activity;

import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Shows an ad over the given screen when run; ImageSharer posts it after a save.
 */
public final class ShowAd implements Runnable {
	/**
	 * The screen is held here until the runnable is run or dropped.
	 */
	private final Activity activity;

	public ShowAd(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		StartAppAd.showAd(activity);
	}
}
