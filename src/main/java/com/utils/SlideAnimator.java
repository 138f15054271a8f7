/*
 * Shows or hides a view with a 500 ms vertical slide.
 */
package com.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlideAnimator {
	private static final int ANIMATION_DURATION = 500;

	public final void animateVisibility(final View view, boolean visible)
	 {
	    if (visible)
	    {
	        view.setVisibility(View.VISIBLE);
	        TranslateAnimation slideUp =
	            new TranslateAnimation(0, 0, view.getBottom() - view.getHeight(), 0);
	        slideUp.setDuration(ANIMATION_DURATION);
	        view.startAnimation(slideUp);
	    }
	    if (!visible)
	    {
	        TranslateAnimation slideDown =
	            new TranslateAnimation(0, 0,  0, view.getBottom() + view.getHeight());
	        slideDown.setDuration(ANIMATION_DURATION);
	        view.startAnimation(slideDown);
	        // The view stays laid out while it slides down, and becomes GONE only when the
	        // animation ends.
	        slideDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					 view.setVisibility(View.GONE);
				}
			});
	    }
	}
}
