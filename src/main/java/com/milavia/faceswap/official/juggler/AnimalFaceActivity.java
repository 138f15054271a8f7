/*
 * Hosts a photo editor: the user loads a picture from the gallery or camera, stacks face stickers
 * and text bubbles over it, then saves or shares the result. Button listeners start the picker,
 * the camera or the face grid with request codes 1, 2 and 1011, and onActivityResult routes each
 * result either to loadImage or to a new sticker. Stickers and bubbles share one list,
 * stickerViews, and every add or remove touches that list and stickerContainer together, so the
 * last list entry is the view appended to the container most recently. One sticker and one bubble
 * are tracked as active, and switching turns editing off on the previous ones. photoBitmap stays
 * null until a photo loads, and the face, text and save-panel buttons refuse to act until then.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.sticker.view.BubbleTextView;
import com.sticker.view.StickerView;
import com.sticker.view.TextInputDialog;
import com.tracking.SessionTracker;
import com.utils.AdHelper;
import com.utils.BitmapLoader;
import com.utils.ImageSharer;
import com.utils.LoggingBitmapLoader;
import com.utils.SlideAnimator;
import com.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class AnimalFaceActivity extends Activity {
	
	/**
	 * Parent that every sticker and bubble is added to, each with full-size layout params.
	 */
	RelativeLayout stickerContainer;
	/**
	 * Stickers and bubbles in the order they were appended to stickerContainer; the last entry
	 * counts as topmost when a selection decides whether to move a view to the front.
	 */
	ArrayList<View> stickerViews;
	/**
	 * Scaled photo being shown; null until loadImage succeeds, and the buttons that add content or
	 * open the save panel check it first.
	 */
	Bitmap photoBitmap;
	/**
	 * File the camera writes its capture to; set by CameraButtonListener and read back when
	 * request code 2 returns.
	 */
	Uri tempPhotoUri = null;
	/**
	 * Sticker in editing mode, or null; every switch turns the previous one off first.
	 */
	StickerView activeSticker;
	/**
	 * Performs the save and save-and-share actions, given the whole activity.
	 */
	ImageSharer imageSaver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result delivered to a recreated activity
		// still finds the capture file.
		if (savedInstanceState != null)
			tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
		setContentView(R.layout.activity_animal_face);
		imageSaver = new ImageSharer();
		stickerViews = new ArrayList<View>();
		stickerContainer = (RelativeLayout) findViewById(R.id.stickerContainer);
		initListeners();
		// One dialog is shared by all bubbles; BubbleActionListener.onEditText points it at a
		// bubble before showing it, and the entered text is written back to that view.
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

		// Each listener keeps only a reference to the activity and reads or changes its fields
		// directly.
		findViewById(R.id.btnPhoto).setOnClickListener(new PhotoButtonListener(this));
		findViewById(R.id.saveimage_btn).setOnClickListener(new SavePanelButtonListener(this));

		findViewById(R.id.btn_load_photo).setOnClickListener(new GalleryButtonListener(this));

		/* take photo from camera */

		findViewById(R.id.btn_take_photo).setOnClickListener(new CameraButtonListener(this));
		findViewById(R.id.btnAnimalFace).setOnClickListener(new FaceButtonListener(this));

		findViewById(R.id.btnText).setOnClickListener(new TextButtonListener(this));
		
		findViewById(R.id.btn_save1).setOnClickListener(new SaveButtonListener(this));

		findViewById(R.id.btn_save_n_share1).setOnClickListener(new SaveAndShareButtonListener(this));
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
		// Runs on both gaining and losing focus, so returning from the picker, camera or face grid
		// closes any open slide panel, as does the first focus after launch.
		findViewById(R.id.loadPhotoLayout).setVisibility(View.GONE);
		findViewById(R.id.savePhotoLayout).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// handle results from the gallery, the camera and the face picker
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Gallery pick: the content URI is resolved to a file path through the MediaStore DATA
			// column, because loadImage reads from a plain file.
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
			// Camera capture: the result intent is ignored and the photo is read from
			// tempPhotoUri, which may have come back through the saved instance state.
			case 2:
				loadImage(tempPhotoUri);
				break;
			// Face picked in FaceGridActivity; resID defaults to 0 if the extra is missing. The
			// sticker is appended to both the container and stickerViews, so it is topmost, and
			// becomes the active sticker.
			case 1011:
				int resID = data.getIntExtra("resID", 0);
				StickerView sticker = new StickerView(this);				
				sticker.setImageResource(resID);
				sticker.setStickerListener(new StickerActionListener(this, sticker));
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				stickerContainer.addView(sticker, params);
				stickerViews.add(sticker);
				setActiveSticker(sticker);

			}

		}
	}

	/**
	 * Created in onCreate and shared by every bubble.
	 */
	TextInputDialog textEditor;

	/**
	 * Measures the image first, then decodes it scaled against whichever side of
	 * parentLayoutAnimalFace limits it, and shows it in the fv view; errors in both steps are
	 * swallowed.
	 */
	private void loadImage(Uri imageUri) {
		int currentBitmapWidth = 0;
		int currentBitmapHeight = 0;
		try {
			InputStream is = new FileInputStream(new File(imageUri.getPath()));

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Only the size is read and no pixels are allocated; if this step throws, both
			// dimensions stay 0.
			bounds.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(is, null, bounds);
			currentBitmapWidth = bounds.outWidth;
			currentBitmapHeight = bounds.outHeight;

			is.close();
		} catch (Exception e) {
		}
		try {
			File photoFile = new File(imageUri.getPath());
			View parentLayout = findViewById(R.id.parentLayoutAnimalFace);
			// Example: a 3000x4000 photo gives 1.33 and a 1080x1920 layout gives 1.78, so the
			// width branch decodes against 1080. If measuring failed, 0/0f is NaN, the comparison
			// is false and the width branch is used.
			float imageRatio = currentBitmapHeight / (float) currentBitmapWidth;
			float layoutRatio = parentLayout.getHeight()
					/ (float) parentLayout.getWidth();
			// a relatively taller image is fitted to the layout height, otherwise to its width
			if (imageRatio > layoutRatio) {
				photoBitmap = new BitmapLoader(photoFile, parentLayout.getHeight()).getBitmap();
			} else {
				photoBitmap = new LoggingBitmapLoader(photoFile,
						parentLayout.getWidth()).getBitmap();
			}
		} catch (Exception e) {
			Log.i("TAG", "inside setimage exception");
		}
		// photoBitmap is only replaced when a decode succeeds, so if both threw, the previous
		// photo, if any, is set again.
		if (photoBitmap != null) {
			ImageView faceImageView = (ImageView) findViewById(R.id.fv);
			faceImageView.setImageBitmap(photoBitmap);
			faceImageView.invalidate();
		}
	}
	
	/**
	 * Bubble in editing mode, or null before the first bubble exists; it keeps pointing at the
	 * last bubble even after a sticker takes over editing.
	 */
	BubbleTextView activeBubble;

	/**
	 * Turns editing off on both the current sticker and the current bubble, then on for the given
	 * sticker; passing null only clears sticker editing. activeBubble stays set.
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
	 * The same switch for bubbles; bubble must not be null because it is dereferenced without a
	 * check.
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
		// super is not called, so the activity is not finished here; what happens on back is left
		// to AdHelper.showExitAd.
		AdHelper.showExitAd(AnimalFaceActivity.this);
	}

	/**
	 * One instance per sticker, made in onActivityResult; removed records that this sticker was
	 * deleted, so later selections never add it back to the container.
	 */
	static final class StickerActionListener implements StickerView.StickerListener {

		StickerActionListener(AnimalFaceActivity activity, StickerView stickerview) {
			this.activity = activity;
			this.sticker = stickerview;
			this.removed = false;
		}

		boolean removed;
		final AnimalFaceActivity activity;
		final StickerView sticker;

		@Override
		public void onDelete() {
			// Only the active sticker can be deleted; a delete from any other sticker does
			// nothing.
			if (sticker == activity.activeSticker){
				activity.stickerViews.remove(sticker);
				activity.stickerContainer.removeView(sticker);
				removed = true;
			}
		}

		@Override
		public void onSelect(StickerView stickerview) {

			if (activity.activeBubble != null)
				activity.activeBubble.setEditing(false);
			if (activity.activeSticker != null)
				activity.activeSticker.setEditing(false);

			// Set before the check below so the position lookup uses the selected sticker; a
			// deleted sticker still becomes activeSticker but never enters editing mode.
			activity.activeSticker = stickerview;
			if (!removed){
				// A sticker already last in the list is topmost, so it only enters editing mode.
				if (activity.stickerViews.indexOf(activity.activeSticker) == activity.stickerViews.size() - 1) {
					activity.activeSticker.setEditing(true);
				} else {
					// Otherwise it is removed and appended again, which moves it to the front of both
					// the list and the container.
					activity.stickerViews.remove(stickerview);
					activity.stickerContainer.removeView(stickerview);
					LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					activity.stickerContainer.addView(stickerview, layoutparams);
					activity.stickerViews.add(stickerview);
					// activeSticker already equals stickerview, so setActiveSticker turns it off
					// and back on, and the next line sets editing once more.
					activity.setActiveSticker(stickerview);
					activity.activeSticker.setEditing(true);
				}
			}
		}
	}

	/**
	 * One instance per text bubble, made by TextButtonListener; it follows the same delete and
	 * bring-to-front rules as StickerActionListener and also opens the text dialog.
	 */
	static final class BubbleActionListener implements BubbleTextView.BubbleListener {

		BubbleActionListener(AnimalFaceActivity activity, BubbleTextView textView) {
			this.activity = activity;
			this.bubble = textView;
			this.removed = false;
		}

		final AnimalFaceActivity activity;
		final BubbleTextView bubble;
		boolean removed;

		@Override
		public void onDelete() {
			// Only the active bubble can be deleted.
			if (bubble == activity.activeBubble){
				activity.stickerViews.remove(bubble);
				activity.stickerContainer.removeView(bubble);
				removed = true;
			}
		}

		@Override
		public void onSelect(BubbleTextView bubble) {
			if (activity.activeSticker != null)
				activity.activeSticker.setEditing(false);

			// activeBubble is non-null here because each bubble is made active when
			// TextButtonListener creates it.
			activity.activeBubble.setEditing(false);
			activity.activeBubble = bubble;
			if (!removed){
				// A topmost bubble only enters editing mode. Any other bubble is moved to the front by
				// removing it and appending it again.
				if (activity.stickerViews.indexOf(activity.activeBubble) == activity.stickerViews.size() - 1) {
					activity.activeBubble.setEditing(true);
				} else {
					activity.stickerViews.remove(bubble);
					activity.stickerContainer.removeView(bubble);
					LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					activity.stickerContainer.addView(bubble, layoutparams);
					activity.stickerViews.add(bubble);
					activity.setActiveBubble(bubble);
					activity.activeBubble.setEditing(true);
				}
			}
		}

		@Override
		public void onEditText(BubbleTextView bubbletextview) {
			// The dialog's listener casts this target back to BubbleTextView and sets its text.
			activity.textEditor.setTargetView(bubbletextview);
			activity.textEditor.show();
		}
	}

	static final class PhotoButtonListener implements View.OnClickListener {

		PhotoButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;


		public void onClick(View v) {
			View loadView = activity.findViewById(R.id.loadPhotoLayout);
			SlideAnimator anim = new SlideAnimator();
			// isShown decides the direction: a visible panel slides out, a hidden one slides in;
			// the save panel is closed either way.
			anim.animateVisibility(loadView, !(loadView.isShown()));
			activity.findViewById(R.id.savePhotoLayout).setVisibility(View.GONE);	
		}
	}

	static final class SavePanelButtonListener implements View.OnClickListener {

		SavePanelButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;


		public void onClick(View v) {
			// Saving needs a photo; without one only a toast is shown.
			if (activity.photoBitmap == null) 
				ToastUtils.showToast(activity, "please load a image first");
			else{
				View savePhotoView = activity.findViewById(R.id.savePhotoLayout);
				SlideAnimator anim = new SlideAnimator();
				anim.animateVisibility(savePhotoView, !(savePhotoView.isShown()));
				activity.findViewById(R.id.loadPhotoLayout).setVisibility(View.GONE);
				// Editing is turned off on the active sticker and bubble each time the panel is
				// toggled, before any save starts from it.
				if (activity.activeSticker != null){
					activity.activeSticker.setEditing(false);			
				}
				if (activity.activeBubble != null){
					activity.activeBubble.setEditing(false);
				}
			}
		}
	}

	static final class GalleryButtonListener implements View.OnClickListener {

		GalleryButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;

		public void onClick(View v) {
			View loadView = activity.findViewById(R.id.loadPhotoLayout);
			SlideAnimator anim = new SlideAnimator();
			// The load panel closes before the picker opens; request code 1 is handled by the
			// gallery branch of onActivityResult.
			anim.animateVisibility(loadView, false);
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			activity.startActivityForResult(photoPickerIntent, 1);
		}
	}

	static final class CameraButtonListener implements View.OnClickListener {

		CameraButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;

		public void onClick(View v) {
			View loadView = activity.findViewById(R.id.loadPhotoLayout);
			SlideAnimator anim = new SlideAnimator();
			anim.animateVisibility(loadView, false);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				File file;
				// The capture goes into an app-named folder on external storage when it is
				// mounted, otherwise into internal app storage; the name is fixed, so each capture
				// overwrites the previous one.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					File storageDir = new File(
							Environment.getExternalStorageDirectory()
									+ "/"
									+ activity.getString(R.string.app_name));
					if (!storageDir.exists()) {
						storageDir.mkdir();
					}
					file = new File(storageDir, "temp.jpg");
				} else {
					file = new File(activity.getFilesDir(), "temp.jpg");
				}
				// Kept on the activity and saved across recreation, because the camera branch of
				// onActivityResult reads the photo only from this URI.
				activity.tempPhotoUri = Uri.fromFile(file);

				if (activity.tempPhotoUri != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							activity.tempPhotoUri);
					intent.putExtra("return-data", true);
					activity.startActivityForResult(intent, 2);
				}

			} catch (ActivityNotFoundException anfe) {

				// Reached when no app can handle the capture intent.
				Toast.makeText(activity,
						"Not enough space on the card", Toast.LENGTH_SHORT)
						.show();
			}		
		}
	}

	static final class FaceButtonListener implements View.OnClickListener {

		FaceButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;

		public void onClick(View v) {
			// Faces can only be placed over a loaded photo.
			if (activity.photoBitmap == null) 
				ToastUtils.showToast(activity, "please load a image first");
			else {
				Intent i = new Intent(activity, FaceGridActivity.class);
				// Code 1011 makes onActivityResult build a sticker from the returned resID.
				activity.startActivityForResult(i, 1011);
			}

		}
	}

	static final class TextButtonListener implements View.OnClickListener {

		TextButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;

		public void onClick(View v) {
			if (activity.photoBitmap == null) 
				ToastUtils.showToast(activity, "please load a image first");
			else{
				// Each bubble starts from the same bubble drawable, gets its own listener, and is
				// appended to both container and list, so it is topmost and becomes active.
				BubbleTextView textView = new BubbleTextView(activity);
				textView.setImageResource(R.drawable.bubble_7_rb);
				textView.setBubbleListener(new BubbleActionListener(activity, textView));
				LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				activity.stickerContainer.addView(textView, params);
				activity.stickerViews.add(textView);
				activity.setActiveBubble(textView);
			}		
		}

	}

	static final class SaveButtonListener implements View.OnClickListener {

		SaveButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;

		public void onClick(View v) {
			View savePhotoView = activity.findViewById(R.id.savePhotoLayout);
			SlideAnimator anim = new SlideAnimator();
			// Closes the save panel, then hands the whole activity to ImageSharer for saving.
			anim.animateVisibility(savePhotoView, false);
			activity.imageSaver.saveView(activity);
		}
	}

	static final class SaveAndShareButtonListener implements View.OnClickListener {

		SaveAndShareButtonListener(AnimalFaceActivity activity) {
			this.activity = activity;
		}

		final AnimalFaceActivity activity;


		public void onClick(View v) {
			View savePhotoView = activity.findViewById(R.id.savePhotoLayout);
			SlideAnimator anim = new SlideAnimator();
			// Same as SaveButtonListener, but calls saveAndShare.
			anim.animateVisibility(savePhotoView, false);
			activity.imageSaver.saveAndShare(activity);
		}
	}
}
