package com.utils;

import android.graphics.Bitmap;

/**
 * Filter of the mirror swap: turns a face round left to right.
 */
public final class FaceMirror {

	/**
	 * Returns a new, mutable bitmap holding the face mirrored left to right.
	 */
	public static Bitmap mirror(Bitmap face) {
		int width = face.getWidth();
		int height = face.getHeight();
		int[] pixels = new int[width * height];
		face.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			// Swaps within row y only, from both ends towards the middle; on an odd width the
			// middle pixel stays put.
			for (int left = y * width, right = left + width - 1; left < right; left++, right--) {
				int swap = pixels[left];
				pixels[left] = pixels[right];
				pixels[right] = swap;
			}
		}
		// Made empty and then filled, so that the result is mutable; the tests check this.
		Bitmap mirrored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mirrored.setPixels(pixels, 0, width, 0, 0, width, height);
		return mirrored;
	}
}
