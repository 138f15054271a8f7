package com.milavia.faceswap.official.juggler;

import android.content.Intent;
import android.view.View;

import com.utils.ToastUtils;

/**
 * Face button: requires a loaded photo, then opens the face grid.
 */
final class AnimalFaceActivity$8 implements View.OnClickListener {

	AnimalFaceActivity$8(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;

	public void onClick(View v) {
		if (activity.photoBitmap == null) 
			ToastUtils.showToast(activity, "please load a image first");
		else {
			Intent i = new Intent(activity, FaceGridActivity.class);
			// The reply to 1011 carries the chosen drawable as "resID".
			activity.startActivityForResult(i, 1011);
		}
		
	}
}
