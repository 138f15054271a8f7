package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Photos for the editors, and the gallery and camera that hand them over. */
public final class TestPhotos {

	/**
	 * Stands in for the media provider: answers the DATA column with the path last put in, and a
	 * scan (the platform scans the file:// capture target of an app that targets API 23) with the
	 * file's own URI.
	 */
	public static final class Gallery extends ContentProvider {
		/**
		 * Static and shared by every provider instance; pick sets it before answering, and null
		 * makes the DATA column null.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Always exactly one row, whatever the URI, projection or selection.
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as the path of the file.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Mounts external storage and installs the media provider; called before the app starts. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Writes a 640x480 JPEG whose red grows to the right and green downwards. */
	public static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 480; y++) {
				// Red runs from 0 at x = 0 to 255 at x = 639, green from 0 to 255 down to y = 479,
				// and blue stays 128.
				photo.setPixel(x, y, Color.rgb(x * 255 / 639, y * 255 / 479, 128));
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** Opens the photo panel, taps its gallery button and answers the pick with a new photo. */
	public static void pickFromGallery(Activity editor) throws Exception {
		// Written to the cache directory, outside the app's save folder, so saved() does not count
		// it.
		pick(editor, write(new File(editor.getCacheDir(), "picked.jpg")).getPath());
	}

	/** Picks from the gallery an image whose file path the provider gives as path, maybe null. */
	public static void pick(Activity editor, String path) {
		editor.findViewById(R.id.btnPhoto).performClick();
		editor.findViewById(R.id.btn_load_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery pick uses request code 1 and the camera uses 2.
		assertEquals(1, pick.requestCode);
		// Cleared, so that later checks of started activities do not see the pick.
		shadowOf(editor).clearNextStartedActivities();
		Gallery.path = path;
		// The id in the URI is arbitrary; the provider answers every URI with path.
		answer(editor, pick.intent, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Taps the camera button and answers the capture with a photo written where it asked. */
	public static void takeWithCamera(Activity editor) throws Exception {
		answer(editor, startCamera(editor), new Intent());
	}

	/** Taps the camera button, writes a photo where the capture asked and returns the capture. */
	public static Intent startCamera(Activity editor) throws Exception {
		editor.findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(2, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture target lies in the app's save folder; saved() skips temp.jpg.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Face Swap/temp.jpg").getPath(),
				output.getPath());
		// Written before the answer, as a camera app would do.
		write(new File(output.getPath()));
		return capture.intent;
	}

	/** Hands editor the result of its request. */
	public static void answer(Activity editor, Intent request, Intent result) {
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
		// Lets the editor finish the work it posts in handling the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The JPEG files saved in the app's folder on external storage. */
	public static File[] saved() {
		return new File(Environment.getExternalStorageDirectory(), "Face Swap")
				.listFiles((dir, name) -> name.endsWith(".jpg") && !name.equals("temp.jpg"));
	}

	/** The one picture saved so far, decoded. */
	public static Bitmap theSavedJpeg() throws Exception {
		File[] saved = saved();
		// Exactly one saved picture must exist.
		assertEquals(1, saved.length);
		try (FileInputStream in = new FileInputStream(saved[0])) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Checks that the last thing started is a chooser sending the one saved image. */
	public static void assertSharesTheSavedImage(Activity editor) {
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Checks that without external storage, Save and Save and Share write and send nothing. */
	public static void assertNothingSavedWithoutStorage(Activity editor) {
		// Unmounted only after the photo is loaded, so only saving is affected.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		editor.findViewById(R.id.btn_save1).performClick();
		assertEquals("You Dont have SD card!!", ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.btn_save_n_share1).performClick();
		// With no save done, sharing asks for one; the toast texts are compared exactly as shown.
		assertEquals("Please save the image first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	/** Checks that each button, with no photo loaded, only asks for one and opens no panel. */
	public static void assertEachAsksForAPhoto(Activity editor, int... buttons) {
		for (int button : buttons) {
			// Reset, so that the toast checked is the one from this button.
			ShadowToast.reset();
			editor.findViewById(button).performClick();
			assertEquals("please load a image first", ShadowToast.getTextOfLatestToast());
		}
		// The save panel stays hidden.
		assertEquals(View.GONE, editor.findViewById(R.id.savePhotoLayout).getVisibility());
	}

	private TestPhotos() {
	}
}
