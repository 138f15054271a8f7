package com.milavia.faceswap.official.juggler;

import android.view.View;

import com.utils.SlideAnimator;
import com.utils.ToastUtils;

/**
 * Open-save-panel button. It requires a loaded photo.
 */
final class AnimalFaceActivity$5 implements View.OnClickListener {

	AnimalFaceActivity$5(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;


	public void onClick(View v) {
		if (activity.photoBitmap == null) 
			ToastUtils.showToast(activity, "please load a image first");
		else{
			View savePhotoView = (View) activity.findViewById(R.id.savePhotoLayout);
			SlideAnimator anim = new SlideAnimator();
			anim.animateVisibility(savePhotoView, !(savePhotoView.isShown()));
			activity.findViewById(R.id.loadPhotoLayout).setVisibility(View.GONE);
			// Editing mode is cleared on both the active sticker and the active bubble when the
			// save panel toggles.
			if (activity.activeSticker != null){
				activity.activeSticker.setEditing(false);			
			}
			if (activity.activeBubble != null){
				activity.activeBubble.setEditing(false);
			}
		}
	}
}
