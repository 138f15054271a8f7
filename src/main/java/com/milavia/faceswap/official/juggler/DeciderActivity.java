/*
 * Entry screen that asks for external-storage write permission as it is created and offers two
 * editors, the face swap and the animal-face screen. Each button opens its editor and then shows
 * an interstitial ad, but only after onPermissionsGranted has set permissionsGranted; otherwise it
 * shows a dialog whose confirm button requests the permission again.
 */
package com.milavia.faceswap.official.juggler;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tracking.SessionTracker;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class DeciderActivity extends RuntimePermissionsActivity {

	/**
	 * Set only by onPermissionsGranted and never reset; a new instance starts false until that
	 * callback runs again.
	 */
	private boolean permissionsGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decider);
		super.requestAppPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
		new SessionTracker(this);
		SessionTracker.trackScreen(this);

		findViewById(R.id.btnFaceSwap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(permissionsGranted){
					// The editor is started first and the ad is shown afterwards from this screen.
					DeciderActivity.this.startActivity(new Intent(DeciderActivity.this, SwapActivity.class));
					StartAppAd.showAd(DeciderActivity.this);
				}else {
					showPermissionDialog();
				}
			}
		});

		findViewById(R.id.btnAnimalFaces).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(permissionsGranted){
					DeciderActivity.this.startActivity(new Intent(DeciderActivity.this, AnimalFaceActivity.class));
					StartAppAd.showAd(DeciderActivity.this);
				}else {
					showPermissionDialog();
				}
			}
		});
	}

	// explains the storage permission and asks for it again on confirmation
	private void showPermissionDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(R.string.permission_dialog_msg).setPositiveButton(R.string.ok, new PermissionConfirmListener(this));
		b.create().show();
	}

	/**
	 * Override that unlocks both buttons.
	 */
	@Override
	public final void onPermissionsGranted() {
		Log.d("TAG", "onPermissionsGranted");
		permissionsGranted = true;
	}

	static final class PermissionConfirmListener implements DialogInterface.OnClickListener {

		PermissionConfirmListener(DeciderActivity activity) {
			this.activity = activity;
		}

		final DeciderActivity activity;

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// Requests the same single permission as onCreate.
			activity.requestAppPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
		}
	}
}
