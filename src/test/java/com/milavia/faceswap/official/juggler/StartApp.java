package com.milavia.faceswap.official.juggler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: has Robolectric, the host here, launch LauncherActivity with external
 * storage mounted, and writes a screenshot of its window to target/launcher.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Mounted before launch, since the app reads the storage state as it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
		// Lets the posted layout run; createBitmap rejects a window of zero width or height.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		// The path is relative to the working directory, which is the project root when run
		// through Maven, so target already exists.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("LauncherActivity started; screenshot in target/launcher.png");
	}
}
