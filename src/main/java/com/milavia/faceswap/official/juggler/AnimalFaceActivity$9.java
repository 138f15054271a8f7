package com.milavia.faceswap.official.juggler;

import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

import com.sticker.view.BubbleTextView;
import com.utils.ToastUtils;

/**
 * Text button: requires a loaded photo, then adds a new speech bubble.
 */
final class AnimalFaceActivity$9 implements View.OnClickListener {

	AnimalFaceActivity$9(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;

	public void onClick(View v) {
		if (activity.photoBitmap == null) 
			ToastUtils.showToast(activity, "please load a image first");
		else{
			BubbleTextView textView = new BubbleTextView(activity);
			textView.setImageResource(R.drawable.bubble_7_rb);
			textView.setBubbleListener(new AnimalFaceActivity$3(activity, textView));
			// The bubble fills the container like the stickers do.
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			activity.stickerContainer.addView(textView, params);
			// It is appended last, which matches its top position in the container, and then
			// becomes the only view in editing mode.
			activity.stickerViews.add(textView);
			activity.setActiveBubble(textView);
		}		
	}
	
}
