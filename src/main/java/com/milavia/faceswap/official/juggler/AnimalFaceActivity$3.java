package com.milavia.faceswap.official.juggler;

import com.sticker.view.BubbleTextView;

/**
 * Per-bubble listener. It mirrors the sticker listener and adds text editing.
 */
final class AnimalFaceActivity$3 implements BubbleTextView.BubbleListener {

	AnimalFaceActivity$3(AnimalFaceActivity activity, BubbleTextView textView) {
		this.activity = activity;
		this.bubble = textView;
		this.removed = false;
	}

	final AnimalFaceActivity activity;
	final BubbleTextView bubble;
	boolean removed;

	@Override
	public void onDelete() {
		// Only the active bubble can be deleted, and it is removed from the list and the container
		// together.
		if (bubble == activity.activeBubble){
			activity.stickerViews.remove(bubble);
			activity.stickerContainer.removeView(bubble);
			removed = true;
		}
	}

	@Override
	public void onSelect(BubbleTextView bubble) {
		if (activity.activeSticker != null)
			activity.activeSticker.setEditing(false);

		activity.activeBubble.setEditing(false);
		activity.activeBubble = bubble;
		if (!removed){
			// A topmost bubble only enters editing mode. Any other bubble is moved to the front by
			// removing it and appending it again, where -1 means MATCH_PARENT.
			if (activity.stickerViews.indexOf(activity.activeBubble) == activity.stickerViews.size() - 1) {
				activity.activeBubble.setEditing(true);
			} else {
				activity.stickerViews.remove(bubble);
				activity.stickerContainer.removeView(bubble);
				android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(
						-1, -1);
				activity.stickerContainer.addView(bubble, layoutparams);
				activity.stickerViews.add(bubble);
				activity.setActiveBubble(bubble);
				activity.activeBubble.setEditing(true);
			}
		}
	}

	@Override
	public void onEditText(BubbleTextView bubbletextview) {
		// Points the shared dialog at this bubble before showing it, so the entered text goes to
		// the bubble that was tapped.
		activity.textEditor.setTargetView(bubbletextview);
		activity.textEditor.show();
	}
}
