/*
 * Robolectric tests that drive SwapActivity through its buttons and touch events, then read
 * SwapView's fields (sourceBitmap, the two face boxes, resultBitmap) directly. Each test gets a
 * fresh activity from startEditor and loads a photo through TestPhotos before acting. One test
 * swaps in the FaceAtTheCentre shadow, which reports a single face at the centre of whatever
 * bitmap reaches the detector. drag feeds a down, move and up sequence to the view. assertClose
 * compares only the red and green channels, allowing a difference of 12.
 */
package com.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milavia.faceswap.official.juggler.R;
import com.milavia.faceswap.official.juggler.SwapActivity;
import com.milavia.faceswap.official.juggler.TestPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwapEditorTest {
	private ActivityController<SwapActivity> controller;
	private SwapActivity editor;
	private SwapView swapView;

	@Before
	public void startEditor() {
		TestPhotos.prepareDevice();
		controller = Robolectric.buildActivity(SwapActivity.class).setup();
		editor = controller.get();
		// Runs whatever setup posted to the main looper, so the work is done before any test reads
		// the view.
		shadowOf(Looper.getMainLooper()).idle();
		swapView = editor.findViewById(R.id.swapview);
	}

	@Test
	public void galleryPhotoIsShownFittedToTheViewWithTwoFaceBoxes() throws Exception {
		TestPhotos.pickFromGallery(editor);
		assertEquals(swapView.getWidth(), swapView.sourceBitmap.getWidth());
		// Expects a 4:3 photo scaled to the view's width. For example, a 480-wide view gives a
		// 360-high bitmap.
		assertEquals(swapView.getWidth() * 3 / 4, swapView.sourceBitmap.getHeight());
		assertNotNull(swapView.firstFace);
		assertNotNull(swapView.secondFace);
	}

	@Test
	public void cameraPhotoIsLoadedFromTempJpg() throws Exception {
		TestPhotos.takeWithCamera(editor);
		assertEquals(swapView.getWidth(), swapView.sourceBitmap.getWidth());
		// The system may recreate the editor while the camera app is in front.
		Intent capture = TestPhotos.startCamera(editor);
		// recreate hands back a new activity whose views are new, so the swapView field still
		// points at the old view; the assertion below looks the view up again.
		editor = controller.recreate().get();
		TestPhotos.answer(editor, capture, new Intent());
		assertNotNull(((SwapView) editor.findViewById(R.id.swapview)).firstFace);
	}

	@Test
	@Config(shadows = FaceAtTheCentre.class)
	public void aFoundFaceIsBoxedWhereItIsShownAndEachPhotoIsFittedToTheScreen() {
		// The shadow puts the face at the detected bitmap's centre. A 2w by w bitmap fitted to
		// width w is w/2 high, so the box centre should be near (w/2, w/4), within 2 px. The
		// shadow also rejects anything but RGB_565, so this passes only if detectFaces converts
		// the ARGB_8888 input first.
		int w = (int) swapView.screenWidth;
		swapView.detectFaces(Bitmap.createBitmap(2 * w, w, Bitmap.Config.ARGB_8888));
		assertEquals(w, swapView.sourceBitmap.getWidth());
		assertEquals(w / 2f, (swapView.firstFace.left + swapView.firstFace.right) / 2, 2);
		assertEquals(w / 4f, (swapView.firstFace.top + swapView.firstFace.bottom) / 2, 2);
		// A square bitmap three screens wide must also be shrunk to the screen's width.
		swapView.detectFaces(Bitmap.createBitmap(3 * w, 3 * w, Bitmap.Config.ARGB_8888));
		assertEquals(w, swapView.sourceBitmap.getWidth());
	}

	@Test
	public void swapPastesEachFaceIntoTheOtherBox() throws Exception {
		TestPhotos.pickFromGallery(editor);
		Bitmap photo = swapView.getResultBitmap();
		editor.findViewById(R.id.swap_btn).performClick();
		Bitmap result = swapView.getResultBitmap();

		SwapView.FaceRect first = swapView.firstFace, second = swapView.secondFace;
		// Box centres. The first box's middle row is used for both boxes.
		int firstX = (int) (first.left + first.right) / 2, secondX = (int) (second.left + second.right) / 2;
		int y = (int) (first.top + first.bottom) / 2;
		assertClose(photo.getPixel(secondX, y), result.getPixel(firstX, y));
		assertClose(photo.getPixel(firstX, y), result.getPixel(secondX, y));
		// The delta of 10 means the red value at the first box must change by more than 10.
		assertNotEquals(Color.red(photo.getPixel(firstX, y)), Color.red(result.getPixel(firstX, y)), 10);
		// Pixels 2 px in from two corners lie outside both boxes, so the swap must leave them
		// unchanged.
		assertEquals(photo.getPixel(2, result.getHeight() - 3), result.getPixel(2, result.getHeight() - 3));
		assertEquals(photo.getPixel(result.getWidth() - 3, 2), result.getPixel(result.getWidth() - 3, 2));
		// A photo taken after the swap replaces the swapped picture.
		TestPhotos.takeWithCamera(editor);
		assertEquals(photo.getPixel(firstX, y), swapView.getResultBitmap().getPixel(firstX, y));
	}

	@Test
	public void mirrorSwapPastesEachFaceMirrored() throws Exception {
		TestPhotos.pickFromGallery(editor);
		SwapView.FaceRect first = swapView.firstFace;
		// A point at 35% across the box, left of its centre, so mirroring puts a different part of
		// the pasted face there.
		int x = (int) (first.left + first.getWidth() * 0.35f), y = (int) (first.top + first.bottom) / 2;
		editor.findViewById(R.id.swap_btn).performClick();
		int straight = Color.red(swapView.getResultBitmap().getPixel(x, y));
		editor.findViewById(R.id.swap_mirrorimg_btn).performClick();
		int mirrored = Color.red(swapView.getResultBitmap().getPixel(x, y));
		// Red grows to the right, so the left part of the pasted face is redder once mirrored.
		assertTrue(straight + " < " + mirrored, mirrored > straight + 10);
	}

	@Test
	public void boxesMoveAndResizeByTouch() throws Exception {
		TestPhotos.pickFromGallery(editor);
		SwapView.FaceRect box = swapView.firstFace;
		float left = box.left, top = box.top, width = box.getWidth();
		float midY = (box.top + box.bottom) / 2;
		// Dragging from the box's centre moves it by (10, 10) without changing its size.
		drag((box.left + box.right) / 2, midY, (box.left + box.right) / 2 + 10, midY + 10);
		assertEquals(left + 10, box.left, 0.01f);
		assertEquals(top + 10, box.top, 0.01f);
		assertEquals(width, box.getWidth(), 0.01f);
		// The right handle widens the box on both sides.
		drag(box.right, (box.top + box.bottom) / 2, box.right + 5, (box.top + box.bottom) / 2);
		assertEquals(width + 10, box.getWidth(), 0.01f);
	}

	@Test
	public void boxesStayInsideTheImageAndKeepAMinimumWidth() throws Exception {
		TestPhotos.pickFromGallery(editor);
		SwapView.FaceRect box = swapView.firstFace;
		float midY = (box.top + box.bottom) / 2, left = box.left, right = box.right;
		// Narrowing below one handle's width is refused.
		drag(box.left, midY, box.left + (right - left) / 2, midY);
		assertEquals(left, box.left, 0.01f);
		assertEquals(right, box.right, 0.01f);
		// A body pushed past the left edge does not move across it.
		drag((left + right) / 2, midY, (left + right) / 2 - box.left - 5, midY);
		assertEquals(left, box.left, 0.01f);
		// Widening past both sides is cut at the image's edges.
		drag(box.right, midY, box.right + swapView.sourceBitmap.getWidth(), midY);
		assertEquals(0, box.left, 0.01f);
		assertEquals(swapView.sourceBitmap.getWidth(), box.right, 0.01f);
	}

	@Test
	public void saveWritesTheResultAsJpeg() throws Exception {
		TestPhotos.pickFromGallery(editor);
		editor.findViewById(R.id.swap_btn).performClick();
		editor.findViewById(R.id.saveimage_btn).performClick();
		// Saving first shows a layout of choices; btn_save1 in it writes the file.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.savePhotoLayout).getVisibility());
		editor.findViewById(R.id.btn_save1).performClick();
		Bitmap jpeg = TestPhotos.theSavedJpeg();
		assertEquals(swapView.sourceBitmap.getWidth(), jpeg.getWidth());
		assertEquals("changes are saved successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAndShareSendsTheSavedImage() throws Exception {
		TestPhotos.pickFromGallery(editor);
		editor.findViewById(R.id.btn_save_n_share1).performClick();
		TestPhotos.assertSharesTheSavedImage(editor);
	}

	@Test
	public void withoutStorageNothingIsSavedOrShared() throws Exception {
		TestPhotos.pickFromGallery(editor);
		TestPhotos.assertNothingSavedWithoutStorage(editor);
	}

	@Test
	public void withoutAPhotoOnlyAskForOne() {
		// A picked image that has no file path loads nothing.
		TestPhotos.pick(editor, null);
		TestPhotos.assertEachAsksForAPhoto(editor, R.id.swap_btn, R.id.swap_mirrorimg_btn, R.id.saveimage_btn);
		// With nothing loaded, no result bitmap is ever made.
		assertNull(swapView.resultBitmap);
	}

	/**
	 * All three events share one down time and are 10 ms apart, with no meta keys set, so the view
	 * sees a single gesture.
	 */
	private void drag(float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		swapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		swapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		swapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** A detector that, as on a device, takes only RGB_565 bitmaps; it finds a face at the centre. */
	@Implements(FaceDetector.class)
	public static class FaceAtTheCentre {
		/**
		 * Set by fft_detect and read by fft_get_face, so a face can only be read after a
		 * detection.
		 */
		private Bitmap detected;

		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			// Rejects other configs as a device's detector does, making tests fail if an
			// unconverted bitmap is passed.
			if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
				throw new IllegalArgumentException("bitmap is not RGB_565");
			}
			detected = bitmap;
			// Reports exactly one face found.
			return 1;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int index) {
			// Centre of the last detected bitmap, with the eye distance an eighth of its height.
			// For a 100-high bitmap that is 12.5.
			ReflectionHelpers.setField(face, "mMidPointX", detected.getWidth() / 2f);
			ReflectionHelpers.setField(face, "mMidPointY", detected.getHeight() / 2f);
			ReflectionHelpers.setField(face, "mEyesDist", detected.getHeight() / 8f);
		}
	}

	/**
	 * Blue is not compared, and the alpha channel is ignored.
	 */
	private static void assertClose(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 12);
		assertEquals(Color.green(expected), Color.green(actual), 12);
	}
}
