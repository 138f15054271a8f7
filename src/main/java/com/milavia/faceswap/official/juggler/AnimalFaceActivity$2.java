package com.milavia.faceswap.official.juggler;

import android.widget.RelativeLayout.LayoutParams;

import com.sticker.view.StickerView;

/**
 * Per-sticker listener. It captures its own sticker so that a callback can be matched against the
 * activity's active one.
 */
final class AnimalFaceActivity$2 implements StickerView.StickerListener {

	AnimalFaceActivity$2(AnimalFaceActivity activity, StickerView stickerview) {
		this.activity = activity;
		this.sticker = stickerview;
		this.removed = false;
	}

	boolean removed;
	final AnimalFaceActivity activity;
	final StickerView sticker;

	@Override
	public void onDelete() {
		// A delete request is honoured only for the active sticker. Afterwards the sticker is gone
		// from both the list and the container, which keeps the two in step.
		if (sticker == activity.activeSticker){
			activity.stickerViews.remove(sticker);
			activity.stickerContainer.removeView(sticker);
			removed = true;
		}
	}

	@Override
	public void onSelect(StickerView stickerview) {

		if (activity.activeBubble != null)
			activity.activeBubble.setEditing(false);
		if (activity.activeSticker != null)
			activity.activeSticker.setEditing(false);

		// The sticker becomes active even after it has been deleted, but the removed flag stops it
		// from being put back.
		activity.activeSticker = stickerview;
		if (!removed){
			// If the sticker is already topmost, it only enters editing mode.
			if (activity.stickerViews.indexOf(activity.activeSticker) == activity.stickerViews.size() - 1) {
				activity.activeSticker.setEditing(true);
			} else {
				// Otherwise it is removed and appended again, which moves it to the front of both
				// the list and the container. -1 is MATCH_PARENT.
				activity.stickerViews.remove(stickerview);
				activity.stickerContainer.removeView(stickerview);
				LayoutParams layoutparams = new LayoutParams(-1, -1);
				activity.stickerContainer.addView(stickerview, layoutparams);
				activity.stickerViews.add(stickerview);
				activity.setActiveSticker(stickerview);
				activity.activeSticker.setEditing(true);
			}
		}
	}
}
