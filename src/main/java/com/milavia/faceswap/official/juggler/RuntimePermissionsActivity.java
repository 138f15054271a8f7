package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Base screen that asks for runtime permissions and reports, through onPermissionsGranted, once
 * all of them are held.
 */
public abstract class RuntimePermissionsActivity extends Activity {
	/**
	 * Only the result for this code is handled in onRequestPermissionsResult; other codes are
	 * passed over there.
	 */
	private static final int REQUEST_PERMISSIONS = 20;

	public abstract void onPermissionsGranted();

	/**
	 * Reports at once when every permission is already granted; otherwise asks the user for them.
	 */
	public void requestAppPermissions(String[] permissions) {
		for (String permission : permissions) {
			// The whole array is requested again as soon as one is missing; an empty array reports
			// granted at once.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, REQUEST_PERMISSIONS);
				return;
			}
		}
		onPermissionsGranted();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result comes from an interrupted request and is not taken as a grant.
		if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			// One refusal returns without calling onPermissionsGranted, and nothing else reports
			// the refusal.
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		onPermissionsGranted();
	}
}
