package com.milavia.faceswap.official.juggler;

import android.Manifest;
import android.content.DialogInterface;

/**
 * Confirm button of the permission dialog: closes the dialog and requests storage write access
 * again.
 */
final class DeciderActivity$3 implements DialogInterface.OnClickListener {

	DeciderActivity$3(DeciderActivity activity) {
		this.activity = activity;
	}

	final DeciderActivity activity;

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.requestAppPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}
}
