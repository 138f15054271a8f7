/*
 * Lets the user pick a gallery photo or take a camera shot, scales it to the swap area and hands
 * the bitmap to SwapView to detect and swap faces, then save or share the result. Both photo
 * sources end in onActivityResult, keyed by request code 1 for the gallery and 2 for the camera,
 * which resolves a file path and calls loadImage. The fields bitmap and swapView are set together
 * in loadImage, and the swap buttons check bitmap before touching swapView. Two slide-in panels,
 * one for loading and one for saving, are toggled so that opening one hides the other.
 */
package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tracking.SessionTracker;
import com.utils.AdHelper;
import com.utils.BitmapLoader;
import com.utils.ImageSharer;
import com.utils.LoggingBitmapLoader;
import com.utils.SlideAnimator;
import com.utils.SwapView;
import com.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SwapActivity extends Activity {
	/**
	 * Target file of the last camera request; it is read back when request code 2 returns.
	 */
	private Uri cameraImageUri = null;
	ImageSharer imageSaver;
	SwapView swapView;
	Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the value written in onSaveInstanceState, so a camera result that reaches a
		// recreated instance still finds its file.
		if (savedInstanceState != null)
			cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
		setContentView(R.layout.activity_swap);
		imageSaver = new ImageSharer();
		findViewById(R.id.swap_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// bitmap only becomes non-null inside loadImage, which then also assigns swapView,
				// so this check guards the swapView call below.
				if (bitmap == null)
					ToastUtils.showToast(SwapActivity.this,
							"please load a image first");
				else
					swapView.swapFaces(false);
			}
		});
		findViewById(R.id.swap_mirrorimg_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (bitmap == null)
							ToastUtils.showToast(SwapActivity.this,
									"please load a image first");
						else
							swapView.swapFaces(true);
					}
				});
		findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				View loadPhotoLayout = findViewById(R.id.loadPhotoLayout);
				SlideAnimator slideAnimator = new SlideAnimator();
				slideAnimator.animateVisibility(loadPhotoLayout,
						!loadPhotoLayout.isShown());
				// Hiding the save panel keeps at most one panel open; saveimage_btn does the same
				// for the load panel.
				findViewById(R.id.savePhotoLayout).setVisibility(View.GONE);

			}
		});
		findViewById(R.id.saveimage_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (bitmap == null)
							ToastUtils.showToast(SwapActivity.this,
									"please load a image first");
						else {
							View savePhotoLayout = findViewById(R.id.savePhotoLayout);
							SlideAnimator slideAnimator = new SlideAnimator();
							slideAnimator.animateVisibility(savePhotoLayout,
									!savePhotoLayout.isShown());
							findViewById(R.id.loadPhotoLayout).setVisibility(
									View.GONE);
						}
					}
				});
		findViewById(R.id.btn_load_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						View loadPhotoLayout = findViewById(R.id.loadPhotoLayout);
						SlideAnimator slideAnimator = new SlideAnimator();
						slideAnimator.animateVisibility(loadPhotoLayout, false);
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
					}
				});
		findViewById(R.id.btn_take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						View loadPhotoLayout = findViewById(R.id.loadPhotoLayout);
						SlideAnimator slideAnimator = new SlideAnimator();
						slideAnimator.animateVisibility(loadPhotoLayout, false);
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							File mediaStorageDir;
							// Every capture uses the same file name, so each new photo overwrites
							// the previous one.
							String file = "temp.jpg";
							// With external storage mounted, the photo goes to a folder named
							// after the app; otherwise it falls back to the app's private files
							// directory.
							if (Environment.MEDIA_MOUNTED
									.equals(Environment.getExternalStorageState())) {
								// We can read and write the media
								mediaStorageDir = new File(
										Environment.getExternalStorageDirectory()
												+ "/"
												+ getString(R.string.app_name));

								if (!mediaStorageDir.exists()) {
									mediaStorageDir.mkdir();
								}
							} else {
								mediaStorageDir = getFilesDir();
							}
							File output = new File(mediaStorageDir, file);

							cameraImageUri = Uri.fromFile(output);

							if (cameraImageUri != null) {
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										cameraImageUri);
								cameraIntent.putExtra("return-data", true);
								startActivityForResult(cameraIntent, 2);
							}

						} catch (ActivityNotFoundException anfe) {
							// Reached when no activity can handle the capture intent; the user
							// only sees a short toast instead of a crash.
							String errorMessage = "Not enough space on the card";
							Toast toast = Toast.makeText(SwapActivity.this,
									errorMessage, Toast.LENGTH_SHORT);
							toast.show();
						}

					}
				});
		findViewById(R.id.btn_save1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				View savePhotoLayout = findViewById(R.id.savePhotoLayout);
				SlideAnimator slideAnimator = new SlideAnimator();
				slideAnimator.animateVisibility(savePhotoLayout, false);
				// Reached from the save panel, which saveimage_btn opens only once a bitmap has
				// been loaded.
				imageSaver.saveBitmap(SwapActivity.this,
						swapView.getResultBitmap());
			}
		});

		findViewById(R.id.btn_save_n_share1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						View savePhotoLayout = findViewById(R.id.savePhotoLayout);
						SlideAnimator slideAnimator = new SlideAnimator();
						slideAnimator.animateVisibility(savePhotoLayout, false);
						imageSaver.saveBitmapAndShare(SwapActivity.this,
								swapView.getResultBitmap());
					}
				});
		new SessionTracker(this);
		SessionTracker.trackScreen(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance, so its output file is kept for the next one.
		outState.putParcelable("cameraImageUri", cameraImageUri);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs both on gaining and on losing focus, so returning from the gallery or camera finds
		// both panels closed.
		findViewById(R.id.loadPhotoLayout).setVisibility(View.GONE);
		findViewById(R.id.savePhotoLayout).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results fall through without changing the current image.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// loadImage reads through a File built from a path, so the picked content URI is
				// first resolved to a file path through the DATA column.
				Uri selectedImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						filePathColumn, null, null, null);
				// A provider may give no cursor, no row or no path; then nothing is loaded.
				String picturePath = null;
				if (cursor != null) {
					if (cursor.moveToFirst())
						picturePath = cursor.getString(0);
					cursor.close();
				}
				if (picturePath != null)
					loadImage(Uri.fromFile(new File(picturePath)));
				break;

			case 2:
				loadImage(cameraImageUri);
				break;
			}
		}
	}

	private void loadImage(Uri uri) {
		// Both stay 0 if the bounds pass fails; then 0f/0 gives NaN, the comparison below is false
		// and the width branch is taken.
		int width = 0, height = 0;
		try {
			InputStream ins = new FileInputStream(new File(uri.getPath()));
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the image size is read here, without decoding the pixels into memory.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(ins, null, opt);
			width = opt.outWidth;
			height = opt.outHeight;
			ins.close();
		} catch (Exception e) {
		}
		try {
			File file = new File(uri.getPath());
			View viewGrp = findViewById(R.id.swapLayout);
			// Compares aspect ratios to decide which side limits the fit. An image 1000 wide and
			// 2000 high (ratio 2.0) in a 500 by 800 view (ratio 1.6) is taller, so it is loaded
			// against the view height of 800. A wider image is loaded against the view width
			// instead.
			if ((float) height / width > (float) viewGrp.getHeight()
					/ viewGrp.getWidth()) {
				BitmapLoader loader = new BitmapLoader(file,
						viewGrp.getHeight());

				bitmap = loader.getBitmap();
			} else {
				LoggingBitmapLoader loader = new LoggingBitmapLoader(file,
						viewGrp.getWidth());
				bitmap = loader.getBitmap();
			}
		} catch (Exception e) {
			Log.i("TAG", "inside set image exception = " + e.getMessage());
			e.printStackTrace();
			// A failed load leaves the earlier image and its swap as they are.
			return;
		}

		if (bitmap != null) {
			// swapView is looked up only here, so it stays null until the first image has loaded.
			swapView = (SwapView) findViewById(R.id.swapview);
			swapView.detectFaces(bitmap);
			swapView.enableDrag();
			swapView.invalidate();

		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so this handler alone decides what Back does; AdHelper.showExitAd
		// receives the activity.
		AdHelper.showExitAd(this);
	}
}
