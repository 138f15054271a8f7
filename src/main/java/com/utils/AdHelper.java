package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.milavia.faceswap.official.juggler.FullAdActivity;

/**
 * Store links for the promoted apps and the exit promotion shown when an editor is left.
 */
public final class AdHelper {

	/**
	 * Opens the store page of the given package.
	 */
	public static void openStoreLink(Activity activity, String packageName) {
		// The id query parameter carries the package name; whichever app handles this address
		// opens the page.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
	}

	/**
	 * Shows the full-screen promotion in place of the editor, which is closed.
	 */
	public static void showExitAd(Activity activity) {
		activity.startActivity(new Intent(activity, FullAdActivity.class));
		// Finishing the editor means that back from the promotion does not return to it.
		activity.finish();
	}
}
