package com.utils;

import android.graphics.Bitmap;
import android.graphics.Path;

/**
 * Prepares a cut-out face for pasting, so that its edge blends into the photo under it.
 */
public final class FaceBlender {
	/** Chamfer steps of the distance transform: 3 along a row or column, 4 on a diagonal. */
	private static final int STRAIGHT = 3, DIAGONAL = 4;

	/**
	 * Returns the face with its alpha fading to nothing over paddingPx towards the transparent
	 * area that was cleared outside outline; pixels further inside keep their alpha. The outline
	 * is read from that cleared area, which already follows it.
	 */
	public static Bitmap featherEdge(Bitmap face, Path outline, int paddingPx) {
		int width = face.getWidth();
		int height = face.getHeight();
		int[] pixels = new int[width * height];
		face.getPixels(pixels, 0, width, 0, 0, width, height);

		// Distance of each pixel to the nearest transparent one, in thirds of a pixel.
		int far = Integer.MAX_VALUE / 2;
		int[] distance = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// Fully transparent pixels are the sources. Without any, every distance stays far and
			// nothing fades.
			distance[i] = new Pixel(pixels[i]).getAlpha() == 0 ? 0 : far;
		}
		// Two chamfer passes: forwards looking at the neighbours already visited above and to the
		// left, then backwards looking below and to the right.
		for (int s = 1; s >= -1; s -= 2) {
			for (int n = 0; n < pixels.length; n++) {
				// The forward pass walks from the first pixel, the backward pass from the last.
				int i = s > 0 ? n : pixels.length - 1 - n;
				int x = i % width, y = i / width;
				int d = distance[i];
				d = nearer(distance, width, height, x - s, y, d, STRAIGHT);
				d = nearer(distance, width, height, x, y - s, d, STRAIGHT);
				// With s = 1 these two are the upper-left and upper-right neighbours, both already
				// visited; with s = -1 the lower-right and lower-left.
				d = nearer(distance, width, height, x - s, y - s, d, DIAGONAL);
				d = nearer(distance, width, height, x + s, y - s, d, DIAGONAL);
				distance[i] = d;
			}
		}

		// A padding of zero or less counts as 1. For example, paddingPx 8 gives fade 24, that is 8
		// pixels of 3.
		int fade = Math.max(1, paddingPx) * STRAIGHT;
		for (int i = 0; i < pixels.length; i++) {
			if (distance[i] < fade) {
				Pixel pixel = new Pixel(pixels[i]);
				// Multiplied before dividing, so 255 alpha at distance 6 of 24 becomes 63 rather
				// than 0.
				pixel.setAlpha(pixel.getAlpha() * distance[i] / fade);
				pixels[i] = pixel.argb;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** The smaller of current and the distance through the neighbour at (x, y), if it exists. */
	private static int nearer(int[] distance, int width, int height, int x, int y, int current, int step) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return current;
		}
		return Math.min(current, distance[y * width + x] + step);
	}
}
