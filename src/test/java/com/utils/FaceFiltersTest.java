/*
 * Robolectric tests of the face filters: the mirror must swap columns and return a mutable bitmap,
 * and the feather must fade alpha only near the cleared area.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceFiltersTest {

	@Test
	public void mirrorTurnsTheColumnsRound() {
		// A 3x2 face, so the middle column stays fixed while columns 0 and 2 swap.
		Bitmap face = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				face.setPixel(x, y, Color.rgb(x * 100, y * 100, 50));
			}
		}
		Bitmap mirrored = FaceMirror.mirror(face);
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				assertEquals(face.getPixel(2 - x, y), mirrored.getPixel(x, y));
			}
		}
		assertTrue(mirrored.isMutable());
	}

	@Test
	public void edgeFadesTowardsTheClearedAreaAndTheInsideIsKept() {
		Bitmap face = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 20; y++) {
				face.setPixel(x, y, Color.TRANSPARENT);
			}
		}
		// The path is empty because featherEdge reads the edge from the transparent columns 0 to
		// 9. A padding of 8 gives a fade of 8 * 3 = 24.
		Bitmap soft = FaceBlender.featherEdge(face, new Path(), 8);
		assertEquals(0, Color.alpha(soft.getPixel(5, 10)));
		int previous = 0;
		// x = 10 is 3 away from the cleared area, so its alpha is 255 * 3 / 24 = 31; x = 16 is 21
		// away and gets 223.
		for (int x = 10; x < 17; x++) {
			int alpha = Color.alpha(soft.getPixel(x, 10));
			assertTrue(x + ": " + alpha, alpha > previous && alpha < 255);
			previous = alpha;
		}
		// x = 17 is 24 away, which is not below the fade, so it keeps full alpha.
		assertEquals(255, Color.alpha(soft.getPixel(17, 10)));
		assertEquals(Color.RED, soft.getPixel(40, 10));
		// Only alpha fades; the colour keeps full red.
		assertEquals(255, Color.red(soft.getPixel(12, 10)));
	}
}
