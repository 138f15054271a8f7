/*
 * Robolectric tests of the animal-face editor. Each test starts the activity on a device with
 * mounted storage and a test media provider, loads a photo through TestPhotos, then drives the
 * editor with clicks, activity results and synthetic touch events. It checks the editor's fields,
 * its container's children and rendered pixels. Faces arrive from the grid screen as the result of
 * a 1011 request, and text bubbles come from the text button. A view counts as being edited when a
 * render of it holds any pure-red pixel. After every UI step the main looper is idled, so that
 * posted work has run before the assertions.
 */
package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sticker.view.BubbleTextView;
import com.sticker.view.StickerView;
import com.sticker.view.TextInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimalFaceTest {
	private ActivityController<AnimalFaceActivity> controller;
	private AnimalFaceActivity editor;

	@Before
	public void startEditor() {
		// Runs before the activity is built, so that storage and the media provider are in place
		// for the whole test.
		TestPhotos.prepareDevice();
		controller = Robolectric.buildActivity(AnimalFaceActivity.class).setup();
		editor = controller.get();
		// Lets any work posted during setup run before a test touches the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryPhotoIsShownFittedToTheLayout() throws Exception {
		TestPhotos.pickFromGallery(editor);
		assertFittedPhoto();
	}

	@Test
	public void cameraPhotoIsShownFittedToTheLayout() throws Exception {
		TestPhotos.takeWithCamera(editor);
		assertFittedPhoto();
		// The system may recreate the editor while the camera app is in front.
		Intent capture = TestPhotos.startCamera(editor);
		// recreate() destroys the editor and builds a new instance from its saved state, so the
		// photo must still load from the capture target on that new instance.
		editor = controller.recreate().get();
		TestPhotos.answer(editor, capture, new Intent());
		assertFittedPhoto();
	}

	@Test
	public void aFaceChosenInTheGridIsAddedSelected() throws Exception {
		TestPhotos.pickFromGallery(editor);
		// Position 4 in the grid is the fifth face; addFace returns whatever the editor then holds
		// as its active sticker.
		StickerView sticker = addFace(4);
		assertEquals(Arrays.asList(sticker), editor.stickerViews);
		assertSame(sticker, editor.stickerContainer.getChildAt(0));
		assertSame(sticker, editor.activeSticker);
		assertTrue(editing(sticker));
	}

	@Test
	public void textTypedForASelectedBubbleAppearsInIt() throws Exception {
		TestPhotos.pickFromGallery(editor);
		BubbleTextView bubble = addBubble();
		assertSame(bubble, editor.stickerContainer.getChildAt(0));
		assertTrue(editing(bubble));
		int darkBefore = darkPixels(bubble);

		// A bubble that has just been added sits at the container's centre, so this tap lands on
		// it and must open its text dialog.
		tap(centreX(), centreY());
		TextInputDialog dialog = (TextInputDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(android.R.id.edit)).setText("Hello");
		dialog.findViewById(android.R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		// More than 20 extra dark pixels must appear, which shows that the text is drawn into the
		// bubble and not only stored.
		assertTrue(darkPixels(bubble) > darkBefore + 20);

	}

	@Test
	public void touchSelectsBringsToFrontDragsAndDeletes() throws Exception {
		TestPhotos.pickFromGallery(editor);
		StickerView under = addFace(4);
		StickerView over = addFace(5);
		// Both faces start centred. Dragging from the centre moves the top one, face 5, 100 px to
		// the right, so the two no longer fully overlap.
		drag(centreX(), centreY(), centreX() + 100, centreY());

		// A touch off the top sticker reaches the one under it.
		tap(centreX() - 30, centreY());
		assertSame(under, editor.activeSticker);
		// Selecting a sticker moves it to the end of stickerViews and makes it the last, topmost
		// child.
		assertEquals(Arrays.asList(over, under), editor.stickerViews);
		assertSame(under, editor.stickerContainer.getChildAt(1));
		assertTrue(editing(under));
		assertFalse(editing(over));

		drag(centreX(), centreY(), centreX(), centreY() + 20);
		// These give the top-left corner of the lower face after its 20 px drag down. For example,
		// a 480 px wide container and a 96 px face give a corner at (480 - 96) / 2 = 192.
		float corner = (editor.stickerContainer.getWidth() - faceSize()) / 2f;
		float top = (editor.stickerContainer.getHeight() - faceSize()) / 2f + 20;
		// A tap on that corner deletes the sticker, so the delete handle is expected there.
		tap(corner, top);
		assertEquals(Arrays.asList(over), editor.stickerViews);
		assertEquals(1, editor.stickerContainer.getChildCount());
	}

	@Test
	public void onlyTheActiveViewIsDeleted() throws Exception {
		TestPhotos.pickFromGallery(editor);
		StickerView sticker = addFace(4);
		StickerView active = addFace(5);
		// Face 4 stopped being active when face 5 was added, so its delete must leave it in place.
		new AnimalFaceActivity.StickerActionListener(editor, sticker).onDelete();
		BubbleTextView bubble = addBubble();
		addBubble();
		// This is the first bubble, which is no longer active once the second exists, so nothing
		// is removed.
		new AnimalFaceActivity.BubbleActionListener(editor, bubble).onDelete();
		// Two faces plus two bubbles are left, which proves that none of the deletes above acted.
		assertEquals(4, editor.stickerContainer.getChildCount());
		// Deleting the view that is still active removes it from both the list and the container.
		new AnimalFaceActivity.StickerActionListener(editor, active).onDelete();
		assertEquals(3, editor.stickerViews.size());
		assertEquals(-1, editor.stickerContainer.indexOfChild(active));
	}

	@Test
	public void oneViewAtATimeIsInEditingMode() throws Exception {
		TestPhotos.pickFromGallery(editor);
		StickerView sticker = addFace(4);
		BubbleTextView bubble = addBubble();
		assertFalse(editing(sticker));
		assertTrue(editing(bubble));
		editor.setActiveSticker(sticker);
		assertTrue(editing(sticker));
		assertFalse(editing(bubble));
	}

	@Test
	public void saveWritesPhotoAndFacesWithoutFrames() throws Exception {
		TestPhotos.pickFromGallery(editor);
		addFace(4);
		// Opens the save panel, whose save button is pressed next.
		editor.findViewById(R.id.saveimage_btn).performClick();
		editor.findViewById(R.id.btn_save1).performClick();
		Bitmap jpeg = TestPhotos.theSavedJpeg();
		// The JPEG has the photo's own size, not the size of the view that shows it.
		assertEquals(editor.photoBitmap.getWidth(), jpeg.getWidth());
		assertEquals(editor.photoBitmap.getHeight(), jpeg.getHeight());
		// The face's colour is sampled at (48, 48) and compared with the centre of the JPEG, where
		// a face added without moving is pasted.
		int face = BitmapFactory.decodeResource(editor.getResources(), R.drawable.face_5).getPixel(48, 48);
		int middle = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
		// Only the green channel is compared, with a tolerance of 12 for JPEG loss.
		assertEquals(Color.green(face), Color.green(middle), 12);
		// The test photo's blue is always 128, so it has no pure-red pixels. Any red here would
		// come from a frame or delete handle drawn into the save.
		assertEquals(0, redPixels(jpeg));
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
		// With no photo loaded, the face, text and save buttons must each only show the "load a
		// image" toast.
		TestPhotos.assertEachAsksForAPhoto(editor, R.id.btnAnimalFace, R.id.btnText, R.id.saveimage_btn);
		// No grid or other screen may have been started, and no view added.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(0, editor.stickerContainer.getChildCount());
	}

	private void assertFittedPhoto() {
		Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.fv)).getDrawable()).getBitmap();
		assertSame(editor.photoBitmap, shown);
		// The photo is scaled to the layout's width before it is shown.
		assertEquals(editor.findViewById(R.id.parentLayoutAnimalFace).getWidth(), shown.getWidth());
	}

	/** Opens the face grid, picks the face at position and hands the choice back. */
	private StickerView addFace(int position) {
		editor.findViewById(R.id.btnAnimalFace).performClick();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		// 1011 is the request code the editor uses for the face grid; the result is routed back by
		// it.
		assertEquals(1011, request.requestCode);
		FaceGridActivity grid = Robolectric.buildActivity(FaceGridActivity.class, request.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = grid.findViewById(R.id.gridViewStickers);
		// The grid offers 20 faces.
		assertEquals(20, faces.getAdapter().getCount());
		faces.performItemClick(faces.getChildAt(position), position, 0);
		assertTrue(grid.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		// Hands the grid's result intent back to the editor, as the platform would once the grid
		// finishes.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The face that was just added is expected to become active, so it is read back from
		// activeSticker.
		return editor.activeSticker;
	}

	private BubbleTextView addBubble() {
		editor.findViewById(R.id.btnText).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return editor.activeBubble;
	}

	private int faceSize() {
		// Uses face_1's width as the width of every face; the corner arithmetic in the drag test
		// depends on that.
		return BitmapFactory.decodeResource(editor.getResources(), R.drawable.face_1).getWidth();
	}

	private float centreX() {
		return editor.stickerContainer.getWidth() / 2f;
	}

	private float centreY() {
		return editor.stickerContainer.getHeight() / 2f;
	}

	private void tap(float x, float y) {
		// A tap is a drag whose end point equals its start, so the sticker does not move.
		drag(x, y, x, y);
	}

	/** Touches the sticker container, as a finger on the photo would. */
	private void drag(float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		editor.stickerContainer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		editor.stickerContainer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		editor.stickerContainer.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the view shows its editing frame, whose delete handle is the only red thing. */
	private static boolean editing(View view) {
		// The delete handle of the editing frame is the only pure-red thing a sticker or bubble
		// draws, so one red pixel is enough.
		return redPixels(render(view)) > 0;
	}

	private static int redPixels(Bitmap bitmap) {
		return count(bitmap, 1);
	}

	private static int darkPixels(View view) {
		return count(render(view), 0);
	}

	/** Counts the dark pixels (kind 0) or the pure red ones (kind 1). */
	private static int count(Bitmap bitmap, int kind) {
		int n = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				// Pure red means red above 220 with green and blue below 20. Dark means alpha
				// above 200 and a channel sum under 150; for example, (40, 40, 40) sums to 120 and
				// counts.
				boolean red = Color.red(p) > 220 && Color.green(p) < 20 && Color.blue(p) < 20;
				boolean dark = Color.alpha(p) > 200 && Color.red(p) + Color.green(p) + Color.blue(p) < 150;
				n += (kind == 1 ? red : dark) ? 1 : 0;
			}
		}
		return n;
	}
}
