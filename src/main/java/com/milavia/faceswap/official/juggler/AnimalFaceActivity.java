package com.milavia.faceswap.official.juggler;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sticker.view.BubbleTextView;
import com.sticker.view.StickerView;
import com.sticker.view.TextInputDialog;
import com.tracking.SessionTracker;
import com.utils.AdHelper;
import com.utils.BitmapLoader;
import com.utils.ImageSharer;
import com.utils.LoggingBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Editor screen: the loaded photo sits underneath, and stickers and text bubbles are stacked over
 * it as children of stickerContainer.
 */
public class AnimalFaceActivity extends Activity {
	
	RelativeLayout stickerContainer;
	/**
	 * Holds stickers and bubbles in the same order as stickerContainer's children, so the last
	 * entry is the one drawn on top. The select handlers rely on this to decide whether a view
	 * must be moved to the front.
	 */
	ArrayList<View> stickerViews;
	Bitmap photoBitmap;
	/**
	 * Set by the camera button just before the capture starts, and read back when request code 2
	 * returns.
	 */
	Uri tempPhotoUri = null;
	StickerView activeSticker;
	ImageSharer imageSaver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		setContentView(R.layout.activity_animal_face);
		imageSaver = new ImageSharer();
		stickerViews = new ArrayList<View>();
		stickerContainer = (RelativeLayout) findViewById(R.id.stickerContainer);
		initListeners();
		// The listener casts the target to BubbleTextView, so only bubbles may be passed to
		// setTargetView.
		textEditor = new TextInputDialog(this);
		textEditor.setOnTextEnteredListener(new TextInputDialog.OnTextEnteredListener() {
			@Override
			public void onTextEntered(View view, String text) {
				((BubbleTextView)view).setBubbleText(text);
			}
		});

		new SessionTracker(this);
		SessionTracker.trackScreen(this);
	}

	private void initListeners() {

		findViewById(R.id.btnPhoto).setOnClickListener(new AnimalFaceActivity$4(this));
		findViewById(R.id.saveimage_btn).setOnClickListener(new AnimalFaceActivity$5(this));

		findViewById(R.id.btn_load_photo).setOnClickListener(new AnimalFaceActivity$6(this));

		/* take photo from camera */

		findViewById(R.id.btn_take_photo).setOnClickListener(new AnimalFaceActivity$7(this));
		findViewById(R.id.btnAnimalFace).setOnClickListener(new AnimalFaceActivity$8(this));

		findViewById(R.id.btnText).setOnClickListener(new AnimalFaceActivity$9(this));
		
		findViewById(R.id.btn_save1).setOnClickListener(new AnimalFaceActivity$10(this));

		findViewById(R.id.btn_save_n_share1).setOnClickListener(new AnimalFaceActivity$11(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance, so its output file is kept for the next one.
		outState.putParcelable("tempPhotoUri", tempPhotoUri);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Both slide-in panels are hidden on every focus change, including when returning from the
		// gallery, camera or face grid.
		findViewById(R.id.loadPhotoLayout).setVisibility(View.GONE);
		findViewById(R.id.savePhotoLayout).setVisibility(View.GONE);
	}

	/**
	 * Request codes: 1 is the gallery pick, 2 is the camera capture, and 1011 is the face grid.
	 * Results other than RESULT_OK are ignored, so a cancelled pick changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// handle results from the gallery, the camera and the face picker
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri imageUri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(imageUri, proj,
						null, null, null);
				// resolve the file path of the picked image; a provider may give no cursor, no row
				// or no path, and then nothing is loaded
				String path = null;
				if (cursor != null) {
					if (cursor.moveToFirst())
						path = cursor.getString(0);
					cursor.close();
				}
				if (path != null)
					loadImage(Uri.fromFile(new File(path)));
				break;
			case 2:
				loadImage(tempPhotoUri);
				break;
			case 1011:
				// Defaults to 0 when the extra is absent.
				int resID = data.getIntExtra("resID", 0);
				StickerView sticker = new StickerView(this);				
				sticker.setImageResource(resID);
				sticker.setStickerListener(new AnimalFaceActivity$2(this, sticker));
				// The sticker fills the container, so it can be dragged anywhere over the photo.
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				stickerContainer.addView(sticker, params);
				// It is appended last, which matches its position on top of the container.
				stickerViews.add(sticker);
				// Makes the new sticker the only view in editing mode.
				setActiveSticker(sticker);

			}

		}
	}

	TextInputDialog textEditor;

	/**
	 * Makes two passes over the file: the first reads only the dimensions, and the second decodes
	 * a bitmap scaled to fit the layout. Both read through the file path, so the URI must be a
	 * file URI.
	 */
	private void loadImage(Uri imageUri) {
		int currentBitmapWidth = 0;
		int currentBitmapHeight = 0;
		try {
			InputStream is = new FileInputStream(new File(imageUri.getPath()));

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Reads only the width and height, without allocating any pixel memory.
			bounds.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(is, null, bounds);
			currentBitmapWidth = bounds.outWidth;
			currentBitmapHeight = bounds.outHeight;

			is.close();
		} catch (Exception e) {
		}
		try {
			File photoFile = new File(imageUri.getPath());
			View parentLayout = (View) findViewById(R.id.parentLayoutAnimalFace);
			// Compares aspect ratios. For example, a 3000x4000 photo gives 1.33, and a 1080x1920
			// layout gives 1.78. The photo is relatively wider, so it is fitted to the width. If
			// the bounds pass failed, the width is 0 and the ratio is not finite.
			float scaleY = currentBitmapHeight / (float) currentBitmapWidth;
			float achievedScale = parentLayout.getHeight()
					/ (float) parentLayout.getWidth();
			// a relatively taller image is fitted to the layout height, otherwise to its width
			if (scaleY > achievedScale) {
				photoBitmap = new BitmapLoader(photoFile, parentLayout.getHeight()).getBitmap();
			} else {
				photoBitmap = new LoggingBitmapLoader(photoFile,
						parentLayout.getWidth()).getBitmap();
			}
		} catch (Exception e) {
			Log.i("TAG", "inside setimage exception");
		}
		// If decoding fails, the previous photo stays on screen.
		if (photoBitmap != null) {
			ImageView faceImageView = (ImageView) findViewById(R.id.fv);
			faceImageView.setImageBitmap(photoBitmap);
			faceImageView.invalidate();
		}
	}
	
	BubbleTextView activeBubble;

	/**
	 * Turns off editing on both the current sticker and the current bubble, so at most one view is
	 * in editing mode. Passing null leaves nothing selected.
	 */
	void setActiveSticker(StickerView sticker) {
		if (activeSticker != null)
			activeSticker.setEditing(false);

		if(activeBubble != null)
			activeBubble.setEditing(false);
		
		activeSticker = sticker;
		if (activeSticker != null)
			activeSticker.setEditing(true);		
	}

	/**
	 * Same exclusivity as setActiveSticker, but the bubble must be non-null.
	 */
	void setActiveBubble(BubbleTextView bubble) {
		if (activeSticker != null)
			activeSticker.setEditing(false);

		if(activeBubble != null)
			activeBubble.setEditing(false);
		
		activeBubble = bubble;
		activeBubble.setEditing(true);
	}
	@Override
	public void onBackPressed() {
		AdHelper.showExitAd(AnimalFaceActivity.this);
	}
}
