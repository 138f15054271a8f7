package com.milavia.faceswap.official.juggler;

import android.view.View;

import com.utils.SlideAnimator;

/**
 * Save button: closes the save panel and then saves the current screen content.
 */
final class AnimalFaceActivity$10 implements View.OnClickListener {

	AnimalFaceActivity$10(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;

	public void onClick(View v) {
		View savePhotoView = (View) activity.findViewById(R.id.savePhotoLayout);
		SlideAnimator anim = new SlideAnimator();
		anim.animateVisibility(savePhotoView, false);
		activity.imageSaver.saveView(activity);
	}
}
