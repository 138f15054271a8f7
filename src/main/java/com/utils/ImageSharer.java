package com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.milavia.faceswap.official.juggler.R;
import com.milavia.faceswap.official.juggler.SwapActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageSharer {
	/**
	 * Set by every save method and read by shareImage, so a share always sends the most recently
	 * saved image; null means nothing has been saved yet or the last save failed.
	 */
	private Uri imageUri = null;

	public final void saveAndShare(final Activity activity) {
		imageUri = saveView(activity);
		shareImage(activity);
	}

	private void shareImage(Activity activity) {

	    String playStoreLink = "https://play.google.com/store/apps/details?id=";
	    // A null URI means no image has been saved, so the user is asked to save instead of
	    // opening an empty chooser.
	    if (imageUri != null)
	    {
	        String finalMessageToShare = "Hi,I created this cool picture using "+
	        		activity.getString(R.string.app_name)+
	                "\n\nYou can also download it from here \n\n"+playStoreLink+activity.getPackageName();
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        intent.putExtra(Intent.EXTRA_SUBJECT, "Awesome Pic using "+activity.getString(R.string.app_name));
	        intent.putExtra(Intent.EXTRA_TEXT, finalMessageToShare);
	        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	        intent.setType("image/jpeg");
	        // Lets the app picked in the chooser read the attached image URI.
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	        activity.startActivity(Intent.createChooser(intent, "send via"));
	    } else {
	        Toast.makeText(activity, "Please save the image first", Toast.LENGTH_LONG).show();
	    }
	}

	/**
	 * Captures the on-screen layout as a bitmap, writes it to storage and returns a file URI for
	 * it. An ad is scheduled only when a network is connected.
	 */
	public final Uri saveView(Activity activity) {

		View layout = activity.findViewById(R.id.userLayoutToSave);
		// Enabling and building the drawing cache before reading it ensures getDrawingCache
		// returns the layout's current rendering.
		layout.invalidate();
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		Bitmap bm = layout.getDrawingCache(true);

		// store the bitmap together with all changes
		String path = writeBitmapToStorage(bm,activity);

		// A failed write gives no path, so there is no URI and no success message.
		Uri uri = path == null ? null : Uri.fromFile(new File(path));

		if (uri != null)
			Toast.makeText(activity.getApplicationContext(),
					"changes are saved successfully", Toast.LENGTH_SHORT).show();

		ConnectivityManager connMgr = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = networkInfo != null && networkInfo.isConnected();

		if (isConnected) {
			long ad_delay = 2500L;
			// The ad appears 2.5 seconds after the save, so the save toast is shown first.
			new Handler().postDelayed(new ShowAd(activity),
					ad_delay);
		}

        return uri;
	}

	/**
	 * Writes the Bitmap to storage and returns its absolute path that was written to
	 * @param bitmap
	 *            Bitmap to save to storage
	 * @param activity
	 * @return absolute file path that bitmap was saved to, or null on failure
	 */
	@SuppressLint("SimpleDateFormat")
	private String writeBitmapToStorage(Bitmap bitmap, Activity activity) {
		// Stays null unless the file was fully written, which makes null the failure result for
		// callers.
		String file_path = null;
		try {
			// Writing is attempted only when external storage is mounted; otherwise the user sees
			// a toast and null is returned.
			boolean isSDPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);

			if (isSDPresent) {

				FileOutputStream fout;
				File folder = new File(Environment.getExternalStorageDirectory()
						+ "/" + activity.getString(R.string.app_name));

				if (!folder.exists()) {
					folder.mkdir();
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The bitmap is encoded as JPEG at maximum quality into memory first, so the file
				// is opened only once encoding has finished.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				String folderName = folder.toString();
				// The name has one-second resolution, so two saves within the same second share a
				// name and the second write replaces the first file.
				String f_name = new SimpleDateFormat("yyyyMMdd'T'HHmmss")
						.format(new Date());
				File file = new File(folderName, f_name + ".jpg");
				fout = new FileOutputStream(file);
				try {
					fout.write(bytes.toByteArray());

					fout.flush();
				} finally {
					fout.close();
				}

				// notify the system about the new file so it shows up in the gallery
				try {
					activity.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment
									.getExternalStorageDirectory())));

				} catch (Exception e) {
					Log.i("TAG", e.getMessage());
				}

				// Set only after the file is closed, so a failed write returns null.
				file_path = file.getAbsolutePath();

				// Scanning the file makes it show up in the gallery without waiting for a full
				// media rescan.
				MediaScannerConnection.scanFile(
						activity,
						new String[] { new File(file_path).toString() },
						null,
						new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(final String path,
									final Uri uri) {

								Log.i("ExternalStorage", "Scanned " + path
										+ ":");
								Log.i("ExternalStorage", "-> uri=" + uri);
							}
						});

			} else {
				Toast.makeText(activity, "You Dont have SD card!!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file_path;
	}

	public final void saveBitmap(SwapActivity activity, Bitmap bitmap) {

		String file_path = writeBitmapToStorage(bitmap, activity);

		imageUri = file_path == null ? null : Uri.fromFile(new File(file_path));
		if (imageUri != null)
			Toast.makeText(activity.getApplicationContext(), "changes are saved successfully", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the bitmap, then shares it at once.
	 */
	public final void saveBitmapAndShare(SwapActivity activity, Bitmap bitmap) {
		String file_path = writeBitmapToStorage(bitmap, activity);

		// A failed save leaves imageUri null, so shareImage asks for a save instead.
		imageUri = file_path == null ? null : Uri.fromFile(new File(file_path));
		if (imageUri != null)
			Toast.makeText(activity.getApplicationContext(), "changes are saved successfully", Toast.LENGTH_SHORT).show();
		shareImage(activity);
	}
}
