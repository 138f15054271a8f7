package com.milavia.faceswap.official.juggler;

import android.view.View;

import com.utils.SlideAnimator;

/**
 * Photo button: toggles the load panel and always hides the save panel, so only one panel is open
 * at a time.
 */
final class AnimalFaceActivity$4 implements View.OnClickListener {

	AnimalFaceActivity$4(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;


	public void onClick(View v) {
		View loadView = (View) activity.findViewById(R.id.loadPhotoLayout);
		SlideAnimator anim = new SlideAnimator();
		anim.animateVisibility(loadView, !(loadView.isShown()));
		activity.findViewById(R.id.savePhotoLayout).setVisibility(View.GONE);	
	}
}
