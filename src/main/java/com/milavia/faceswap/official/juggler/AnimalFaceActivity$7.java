package com.milavia.faceswap.official.juggler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.utils.SlideAnimator;

import java.io.File;

/**
 * Camera button: the capture app writes the photo to a fixed temp.jpg file, which is read back
 * under request code 2.
 */
final class AnimalFaceActivity$7 implements View.OnClickListener {

	AnimalFaceActivity$7(AnimalFaceActivity activity) {
		this.activity = activity;
	}

	final AnimalFaceActivity activity;

	public void onClick(View v) {
		View loadView = (View) activity.findViewById(R.id.loadPhotoLayout);
		SlideAnimator anim = new SlideAnimator();
		anim.animateVisibility(loadView, false);
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File file;
			// Uses a folder named after the app on external storage when it is mounted, and falls
			// back to the app's internal files directory otherwise.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File storageDir = new File(
						Environment.getExternalStorageDirectory()
								+ "/"
								+ activity.getString(R.string.app_name));
				if (!storageDir.exists()) {
					storageDir.mkdir();
				}
				// The same file name is reused for every capture, so each new photo overwrites the
				// previous one.
				file = new File(storageDir, "temp.jpg");
			} else {
				file = new File(activity.getFilesDir(), "temp.jpg");
			}
			// Stored on the activity so that onActivityResult can load the same file.
			activity.tempPhotoUri = Uri.fromFile(file);

			if (activity.tempPhotoUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						activity.tempPhotoUri);
				intent.putExtra("return-data", true);
				activity.startActivityForResult(intent, 2);
			}

		} catch (ActivityNotFoundException anfe) {

			// Shown only when no activity can handle the capture intent.
			Toast.makeText(activity,
					"Not enough space on the card", Toast.LENGTH_SHORT)
					.show();
		}		
	}
}
