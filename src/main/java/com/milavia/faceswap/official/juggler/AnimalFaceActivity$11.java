package com.milavia.faceswap.official.juggler;

import android.view.View;

import com.utils.SlideAnimator;

/**
 * Save-and-share button: closes the save panel, then saves and shares through ImageSharer.
 */
final class AnimalFaceActivity$11 implements View.OnClickListener {

	AnimalFaceActivity$11(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;


	public void onClick(View v) {
		View savePhotoView = (View) activity.findViewById(R.id.savePhotoLayout);
		SlideAnimator anim = new SlideAnimator();
		anim.animateVisibility(savePhotoView, false);
		activity.imageSaver.saveAndShare(activity);
	}
}
