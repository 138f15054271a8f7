package com.milavia.faceswap.official.juggler;

import android.content.Intent;
import android.view.View;

import com.utils.SlideAnimator;

/**
 * Gallery button: closes the load panel and picks any image type.
 */
final class AnimalFaceActivity$6 implements View.OnClickListener {

	AnimalFaceActivity$6(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;

	public void onClick(View v) {
		View loadView = (View) activity.findViewById(R.id.loadPhotoLayout);
		SlideAnimator anim = new SlideAnimator();
		anim.animateVisibility(loadView, false);
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// Request code 1 is handled in onActivityResult.
		activity.startActivityForResult(photoPickerIntent, 1);
	}
}
