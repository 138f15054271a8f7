/*
 * Robolectric tests of the launcher, the decider screen that keeps the editors closed until
 * storage may be written, the exit promotion shown on back, and the ad that follows a save. They
 * check which activities are started, whether a screen finishes, which permissions are requested,
 * and lines logged under given tags, which show which ad and tracking calls were made. The log is
 * cleared before each test, so counts and matches cover that test only. Store links are checked by
 * the id query parameter of a VIEW intent.
 */
package com.milavia.faceswap.official.juggler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Before
	public void prepare() {
		TestPhotos.prepareDevice();
		// Clears the log so that the counts below start from zero in each test.
		ShadowLog.clear();
	}

	@Test
	public void startOpensTheChooserAndClosesTheLauncher() {
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		// Exactly one line under the SDK tag is expected while the launcher starts.
		assertEquals(1, ShadowLog.getLogsForTag("StartAppSDK").size());
		assertTrue(logged("SessionTracker", "screen LauncherActivity"));
		launcher.findViewById(R.id.btnStart).performClick();
		assertEquals(DeciderActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// Starting the chooser also closes the launcher.
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void backPassesThroughTheAdSdkThenCloses() {
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		launcher.onBackPressed();
		// Back must go through the ad call first, then finish the launcher.
		assertTrue(logged("StartAppAd", "onBackPressed in LauncherActivity"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void eachPromotionOpensTheStorePageOfItsOwnPackage() {
		LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
		// The two arrays run in parallel: the view at index i must open the store page of the
		// package at index i.
		int[] views = { R.id.adPhotoArt, R.id.adStitchPics, R.id.adFruitQuest, R.id.adKidsPaintBook,
				R.id.adPixMix, R.id.adPixAlbum, R.id.adMirrorCollage, R.id.adThreeDFrames, R.id.adFaceMorph,
				R.id.adTattooMania, R.id.adSelfieBooth };
		String[] packages = { "com.mindray.photo.effect.art", "com.photo.collage.stitch.pics",
				"com.crazygames.fruitsquest", "com.mindray.paint.effect.pintar.effecto", "com.appstree.photoshapesmix",
				"com.appstree.PixAlbum", "com.appstree.MirrorFotoCollage", "com.appstree.photoframes3d",
				"com.lovelyapps.FunnyAnimalFaceMasks", "com.appstree.cooldude.tattomania",
				"com.mindarray.fineselfiebooth" };
		for (int i = 0; i < views.length; i++) {
			launcher.findViewById(views[i]).performClick();
			assertStorePage(packages[i], shadowOf(launcher).getNextStartedActivity());
		}
	}

	@Test
	public void editorsWaitForTheStoragePermission() {
		DeciderActivity decider = Robolectric.setupActivity(DeciderActivity.class);
		// Without the permission, the decider asks for storage as soon as it is created.
		ShadowActivity.PermissionsRequest first = shadowOf(decider).getLastRequestedPermission();
		assertEquals(STORAGE, first.requestedPermissions[0]);
		// Clears what was started during creation, so the null checks below see only what the
		// buttons start.
		shadowOf(decider).clearNextStartedActivities();

		decider.findViewById(R.id.btnFaceSwap).performClick();
		// With the permission still missing, an editor button opens no editor and shows a dialog
		// instead.
		assertNull(shadowOf(decider).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button must make a new request, not just leave the first one in
		// place.
		assertNotSame(first, shadowOf(decider).getLastRequestedPermission());
		assertEquals(STORAGE, shadowOf(decider).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(decider).clearNextStartedActivities();

		// A refusal keeps the gate closed.
		decider.onRequestPermissionsResult(shadowOf(decider).getLastRequestedPermission().requestCode,
				new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		decider.findViewById(R.id.btnAnimalFaces).performClick();
		assertNull(shadowOf(decider).getNextStartedActivity());

		// The permission is granted in the shadow before the result is sent, so later checks of
		// the app's state agree with the granted result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		decider.onRequestPermissionsResult(shadowOf(decider).getLastRequestedPermission().requestCode,
				new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertOpens(decider, R.id.btnFaceSwap, SwapActivity.class);
		assertOpens(decider, R.id.btnAnimalFaces, AnimalFaceActivity.class);
		// Exactly two lines are logged under the ad tag over this whole test.
		assertEquals(2, ShadowLog.getLogsForTag("StartAppAd").size());
	}

	@Test
	public void aGrantedPermissionOpensTheEditorsAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		DeciderActivity decider = Robolectric.setupActivity(DeciderActivity.class);
		// When the permission is already held, no request is made and the editors open at once.
		assertNull(shadowOf(decider).getLastRequestedPermission());
		assertOpens(decider, R.id.btnFaceSwap, SwapActivity.class);
	}

	@Test
	public void backInAnEditorShowsTheExitPromotion() {
		// Both editors must answer back the same way: start the promotion and finish.
		for (Class<? extends Activity> editorClass : new Class[] { SwapActivity.class, AnimalFaceActivity.class }) {
			Activity editor = Robolectric.setupActivity(editorClass);
			editor.onBackPressed();
			assertEquals(FullAdActivity.class.getName(),
					shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
			assertTrue(editor.isFinishing());
		}
	}

	@Test
	public void exitPromotionClosesOrOpensTheStore() {
		FullAdActivity promotion = Robolectric.setupActivity(FullAdActivity.class);
		promotion.findViewById(R.id.btnCancelAd).performClick();
		assertNull(shadowOf(promotion).getNextStartedActivity());
		// Cancel only closes the promotion and starts nothing.
		assertTrue(promotion.isFinishing());

		promotion = Robolectric.setupActivity(FullAdActivity.class);
		promotion.findViewById(R.id.btnDownloadApp).performClick();
		assertStorePage("com.example.cartoonsticker", shadowOf(promotion).getNextStartedActivity());
		assertTrue(promotion.isFinishing());
	}

	@Test
	public void aSaveShowsAnAdOnlyWhenOnline() throws Exception {
		AnimalFaceActivity editor = Robolectric.setupActivity(AnimalFaceActivity.class);
		TestPhotos.pickFromGallery(editor);
		// A save must be followed by an ad within 2.5 seconds of looper time, which idleFor runs
		// through.
		editor.imageSaver.saveView(editor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(logged("StartAppAd", "showAd over AnimalFaceActivity"));

		ShadowLog.clear();
		// A null active network makes the device offline, so the same save must show no ad.
		shadowOf(editor.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		editor.imageSaver.saveView(editor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(logged("StartAppAd", "showAd over AnimalFaceActivity"));
	}

	private static void assertOpens(DeciderActivity decider, int button, Class<?> editor) {
		decider.findViewById(button).performClick();
		assertEquals(editor.getName(), shadowOf(decider).getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertStorePage(String packageName, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(packageName, intent.getData().getQueryParameter("id"));
	}

	/**
	 * Matches the whole message; a line that only contains it does not count.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
