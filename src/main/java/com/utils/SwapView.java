/*
 * Shows a photo, boxes up to two detected faces, lets the user resize or move the boxes, and
 * renders a copy with each face region pasted into the other box. detectFaces fits the input to
 * the screen width as sourceBitmap, finds faces on a small RGB_565 copy, and maps the first two
 * into sourceBitmap pixels, with fixed fallback boxes. After enableDrag, touches reach both
 * FaceRect objects. swapFaces builds resultBitmap, and onDraw paints the source or the result plus
 * the boxes. detectFaces must run before any drag or swap, because those read firstFace and
 * secondFace directly.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.milavia.faceswap.official.juggler.R;

public class SwapView extends View {

	/**
	 * Size of the detector's result array and its face limit; only the first two faces get a box.
	 */
	private int maxFaces = 3;
	/**
	 * Boxes in sourceBitmap pixel coordinates; both are null until detectFaces runs.
	 */
	FaceRect firstFace;
	FaceRect secondFace;
	Bitmap sourceBitmap;
	Bitmap handleBitmapWide, handleBitmapTall;
	/**
	 * Null until a swap produces one; detectFaces resets it to null for each new image.
	 */
	Bitmap resultBitmap;
	float screenWidth, screenHeight, handleWidth, handleHeight;
	private float eyeDistance;
	/**
	 * Set to the sourceBitmap size by detectFaces, and used by the drag code as bounds for the
	 * boxes.
	 */
	private int imageWidth;
	private int imageHeight;
	boolean swapped;
	private Face[] faces;
	private int faceCount;
	private FaceDetector detector;
	private boolean showHandles = true;
	private boolean debugMode = false;
	/**
	 * Ratio of the input bitmap to sourceBitmap; a value of 1 means the input is shown at its own
	 * size.
	 */
	float backgroundScale = 1.0f;
	/**
	 * Ratio of the detection copy to the input bitmap, used to map face positions back.
	 */
	float detectScale = 1.0f;

	public SwapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadResources(context);
	}

	public SwapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadResources(context);
	}

	public SwapView(Context context) {
		super(context);
		loadResources(context);
	}

	/**
	 * Touches go to the base View until enableDrag is called, and nothing in this class turns
	 * dragging off again.
	 */
	private boolean dragEnabled = false;

	public final void enableDrag() {
		dragEnabled = true;
	}

	/**
	 * Decodes a drawable image and the two handle bitmaps, then derives a first backgroundScale
	 * from the display size. Width is checked first, and height only when the width fits. For
	 * example, a 1440x2560 image on a 1080x1920 display gives 1.33, while an 800x2400 image gives
	 * 2400 / 1920 = 1.25.
	 */
	private void loadResources(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		sourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.temp);
		handleBitmapWide = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_crop_width);
		handleBitmapTall = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_crop_height);
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		handleHeight = handleBitmapWide.getHeight();
		handleWidth = handleBitmapWide.getWidth();

		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		Log.d("SF", imageWidth + " > " + screenWidth);
		Log.d("SF", imageHeight + " > " + screenHeight);
		if (imageWidth > screenWidth) {
			backgroundScale = imageWidth / (1.0f * screenWidth);
		} else if (imageHeight > screenHeight) {
			backgroundScale = imageHeight / (1.0f * screenHeight);
		}
		Log.d("SF", "bgScale " + backgroundScale);

	}

	public final void detectFaces(Bitmap inputBitmap) {
		imageWidth = inputBitmap.getWidth();
		imageHeight = inputBitmap.getHeight();
		Log.d("SF", "image width " + imageWidth + " height " + imageHeight);
		Log.d("SF", "screen width " + screenWidth + " height " + screenHeight);
		// Images no wider than half the screen keep the scale from loadResources or from an
		// earlier call.
		if (imageWidth < imageHeight && imageWidth > screenWidth / 2.0f) {
			Log.d("SF", "width image scaling");
			backgroundScale = imageWidth / (1.0f * screenWidth);
		} else if (imageWidth >= imageHeight && imageWidth > screenWidth / 2.0f) {
			Log.d("SF", "height image scaling");
			backgroundScale = imageWidth / (1.0f * screenWidth);
		}
		// Both branches above use the width ratio, so sourceBitmap comes out as wide as the
		// screen. A 2160x3840 input on a 1080-wide screen gives scale 2 and a 1080x1920
		// sourceBitmap. A 720-wide input gives 0.67, so it is enlarged.
		float unscale = (float) (1.0 / backgroundScale);
		Matrix matrix = new Matrix();
		matrix.setScale(unscale, unscale);

		sourceBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, true);
		resultBitmap = null;
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			Log.d("SF", "before scale width " + inputBitmap.getWidth());

			float fixedWidth = 256f;
			detectScale = fixedWidth / sourceBitmap.getWidth();
			// detectScale is taken from sourceBitmap but applied to the input, so the detection
			// copy is 256 times backgroundScale wide. The 2160-wide input above gives a 512-wide
			// copy.
			int newWidth = (int) (inputBitmap.getWidth() * detectScale);
			int newHeight = (int) (inputBitmap.getHeight() * detectScale);
			// FaceDetector needs an RGB_565 bitmap, so the scaled copy is converted to it.
			inputBitmap = Bitmap.createScaledBitmap(inputBitmap, newWidth, newHeight, false)
					.copy(options.inPreferredConfig, false);
			Log.d("SF", "after scale width " + inputBitmap.getWidth());
			faces = new Face[maxFaces];
			detector = new FaceDetector(inputBitmap.getWidth(), inputBitmap.getHeight(), maxFaces);
			faceCount = detector.findFaces(inputBitmap, faces);
			Log.d("SF", "No. of facedetected " + faceCount);
			for (int i = 0; i < faceCount; i++) {
				Face face = faces[i];
				PointF midpoint = new PointF();
				face.getMidPoint(midpoint);
				eyeDistance = face.eyesDistance();
				Log.d("SF", "eye distance " + eyeDistance);
				// Continuing the example, a midpoint x of 256 in the 512-wide copy maps to 256 / 2
				// / (256 / 1080) = 540, the middle of sourceBitmap.
				if (i == 0) {
					// The box is a square of half side eyeDistance around the eye midpoint,
					// divided by detectScale and backgroundScale to land in the reduced bitmap.
					firstFace = new FaceRect((midpoint.x - eyeDistance) / backgroundScale / detectScale, (midpoint.y - eyeDistance)
							/ backgroundScale / detectScale, (midpoint.x + eyeDistance) / backgroundScale / detectScale, (midpoint.y + eyeDistance)
							/ backgroundScale / detectScale);
				} else if (i == 1) {
					secondFace = new FaceRect((midpoint.x - eyeDistance) / backgroundScale / detectScale, (midpoint.y - eyeDistance)
							/ backgroundScale / detectScale, (midpoint.x + eyeDistance) / backgroundScale / detectScale, (midpoint.y + eyeDistance)
							/ backgroundScale / detectScale);
				}
			}
		} catch (Exception e) {
			// A detection failure is only logged, and the default boxes below then fill in any
			// missing face.
			Log.e("SF", "error " + e.getMessage());
		}

		int bMapWidth = sourceBitmap.getWidth();
		int bMapHeight = sourceBitmap.getHeight();
		// The boxes are not cleared at the start, so on a later call a face that is not found
		// keeps its earlier box instead of the default. For a 1080x1920 source, the defaults are
		// (108, 192, 432, 1152) and (540, 192, 972, 1152).
		if (firstFace == null) {
			firstFace = new FaceRect((float) (bMapWidth * 0.1), (float) (bMapHeight * 0.1), bMapWidth * 0.4f, bMapHeight * 0.6f);
		}
		if (secondFace == null) {
			secondFace = new FaceRect((float) (bMapWidth * 0.5), (float) (bMapHeight * 0.1), bMapWidth * 0.9f, bMapHeight * 0.6f);
		}

		this.invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("SF", "onDraw called H " + canvas.getHeight() + " w " + canvas.getWidth());
		// The result is shown only after a swap, and only if one was built; otherwise the source
		// is shown. Either one is drawn unscaled at the top-left corner.
		if (!swapped) {
			if (sourceBitmap != null) {
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
			}
		} else {
			if (resultBitmap != null) {
				canvas.drawBitmap(resultBitmap, 0, 0, null);
			} else {
				if (sourceBitmap != null) {
					canvas.drawBitmap(sourceBitmap, 0, 0, null);
				}
			}
		}

		if (firstFace != null) {
			firstFace.draw(canvas);
		}
		if (secondFace != null) {
			secondFace.draw(canvas);
		}

	}

	/**
	 * Returns a bitmap at sourceBitmap size rather than the input's original size: the swap result
	 * if there is one, otherwise the source.
	 */
	public final Bitmap getResultBitmap() {
		if (resultBitmap != null) {
			return Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth(), resultBitmap.getHeight(), false);
		} else {
			return Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
		}
	}

	/**
	 * An inner class, so it can read its view's handle bitmaps and image bounds. The flags record
	 * which part a touch-down grabbed and hold until onTouchUp.
	 */
	final class FaceRect {
		float left, top, right, bottom;
		float lastX, lastY;
		boolean armTouched;
		boolean leftArmTouched;
		boolean rightArmTouched;
		boolean topArmTouched;
		boolean bottomArmTouched;
		boolean bodyTouched;

		public FaceRect(float l, float t, float r, float b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}

		final float getHeight() {
			return bottom - top;
		}

		final float getWidth() {
			return right - left;
		}

		/**
		 * Draws the box, its inscribed oval, a centre cross, and four handles centred on the edge
		 * midpoints. Both handle images are placed using the wide handle's size.
		 */
		final void draw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(3);
			canvas.drawRect(left, top, right, bottom, paint);
			canvas.drawOval(new RectF(left, top, right, bottom), paint);
			canvas.drawLine((left + right) / 2, top, (left + right) / 2, bottom, paint);
			canvas.drawLine(left, (top + bottom) / 2, right, (top + bottom) / 2, paint);
			canvas.drawBitmap(handleBitmapWide, left - handleWidth / 2, (top + bottom) / 2 - handleHeight / 2, null);
			canvas.drawBitmap(handleBitmapWide, right - handleWidth / 2, (top + bottom) / 2 - handleHeight / 2, null);
			canvas.drawBitmap(handleBitmapTall, (right + left) / 2 - handleWidth / 2, top - handleHeight / 2, null);
			canvas.drawBitmap(handleBitmapTall, (right + left) / 2 - handleWidth / 2, bottom - handleHeight / 2, null);
		}

		final void onTouchDown(float eventX, float eventY) {
			Log.d("SF", "l ; " + left + " t : " + top + " r : " + right + " b : " + bottom);
			lastX = eventX;
			lastY = eventY;
			// Hit tests run in the order left, top, right and bottom handle, then body, and the
			// first match wins. A touch near a handle therefore never grabs the body. The hit
			// radius is the wide handle's height.
			if (Math.sqrt((Math.pow(left - eventX, 2) + Math.pow((top + bottom) / 2 - eventY, 2))) <= handleBitmapWide.getHeight()) {
				Log.d("SF", "Left arm is Touched");
				leftArmTouched = true;
				armTouched = true;
			} else if (Math.sqrt(Math.pow((left + right) / 2 - eventX, 2) + Math.pow(top - eventY, 2)) <= handleBitmapWide.getHeight()) {
				topArmTouched = true;
				armTouched = true;
				Log.d("SF", "Top arm is Touched");
			} else if (Math.sqrt((Math.pow(right - eventX, 2) + Math.pow((top + bottom) / 2 - eventY, 2))) <= handleBitmapWide.getHeight()) {
				rightArmTouched = true;
				Log.d("SF", "Right arm is Touched");
				armTouched = true;
			} else if (Math.sqrt(Math.pow((left + right) / 2 - eventX, 2) + Math.pow((bottom) - eventY, 2)) <= handleBitmapWide.getHeight()) {
				bottomArmTouched = true;
				Log.d("SF", "Bottom arm is Touched");
				armTouched = true;
			} else if (eventX > left && eventX < right && eventY < bottom && eventY > top) {
				Log.d("SF", "rectangle is selected");
				bodyTouched = true;
			}

		}

		final void onTouchMove(float eventX, float eventY) {
			float dx = eventX - lastX;
			float dy = eventY - lastY;

			// Handle drags are symmetric: the grabbed edge moves by the delta and the opposite
			// edge by its negative, so the centre stays fixed. A move is taken only if the box
			// stays larger than the handle. With left 100, right 300 and a 40-wide handle, dx 50
			// gives 150 to 250, but dx 90 would leave a width of 20, so it is ignored.
			if (leftArmTouched && left + 2 * (dx) < right - handleBitmapWide.getWidth()) {
				left += dx;
				right -= dx;
				Log.e("SF", "dx " + dx + " left " + left + " right " + right);
			} else if (rightArmTouched && right + 2 * (dx) > left + handleBitmapWide.getWidth()) {
				right += dx;
				left -= dx;
				Log.e("SF", "Right dx " + dx + " left " + left + " right " + right);
			} else if (bottomArmTouched && bottom + 2 * (dy) > top + handleBitmapWide.getHeight()) {
				top -= dy;
				bottom += dy;
			} else if (topArmTouched && top + handleBitmapWide.getHeight() < bottom - 2 * (dy)) {
				top += dy;
				bottom -= dy;
			}
			if (bodyTouched) {
				// Each axis is tested on its own. With no edge hit the box moves both ways, with
				// one axis at an edge it slides along the other, and with both at edges it stays
				// put.
				boolean horizEdge = (left + dx < 0) || (right + dx >= imageWidth);
				boolean vertEdge = (top + dy <= 0) || (bottom + dy >= imageHeight);

				if (!vertEdge && !horizEdge) {
					left += dx;
					right += dx;
					top += dy;
					bottom += dy;
				} else if (!vertEdge || !horizEdge) {
					if (vertEdge) {
						left += dx;
						right += dx;
					} else {
						top += dy;
						bottom += dy;
					}
				}

			}
			// keep the rectangle inside the image
			if (left < 0) {
				// Each edge is clamped on its own, so a handle drag past the image edge shrinks
				// the box on that side only.
				left = 0;
			}
			if (right > imageWidth) {
				right = imageWidth;
			}
			if (top <= 0) {
				top = 0;
			}
			if (bottom > imageHeight) {
				bottom = imageHeight;
			}

			// These advance even when a move is rejected, so the next delta starts from where the
			// finger is now.
			lastX = eventX;
			lastY = eventY;
		}

		final void onTouchUp() {
			leftArmTouched = false;
			topArmTouched = false;
			rightArmTouched = false;
			bottomArmTouched = false;
			bodyTouched = false;
			armTouched = false;
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!dragEnabled) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d("SF", "Action Down");
			firstFace.onTouchDown(event.getX(), event.getY());
			secondFace.onTouchDown(event.getX(), event.getY());
			// Returning true claims the gesture, so the following MOVE and UP events arrive here.
			// Both boxes get every event, so a touch where they overlap can grab both.
			return true;

		case MotionEvent.ACTION_UP:
			Log.d("SF", "Action UP");
			firstFace.onTouchUp();
			secondFace.onTouchUp();
			break;

		case MotionEvent.ACTION_MOVE:
			Log.d("SF", "Action Move");
			firstFace.onTouchMove(event.getX(), event.getY());
			secondFace.onTouchMove(event.getX(), event.getY());
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	// Outline used to cut the face region out of its cropped bitmap.
	private static Path buildFaceOutline(FaceRect face) {
		// Combines two arcs and an oval, all in the crop's local (0,0)-based space.
		float height = face.getHeight();
		float width = face.getWidth();
		// Both ovals centre on y = (height - cornerOffset) / 2, so the lower half of oval1 and the
		// upper half of oval2 meet there to form one rounded shape. The full inscribed oval is
		// added last. For example, a 200x300 box gives cornerOffset 60, oval1 (0, -60, 200, 300)
		// and oval2 (0, 0, 200, 240).
		float cornerOffset = (float) (0.2 * height);
		Path path = new Path();

		RectF oval1 = new RectF(0, -cornerOffset, width, height);
		RectF oval2 = new RectF(0, 0, width, height - cornerOffset);

		path.addArc(oval1, 0, 90);
		path.addArc(oval1, 90, 90);
		path.arcTo(oval2, 180, 180);

		path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);

		return path;
	}

	public final void swapFaces(boolean mirrored) {
		Log.d("SF", "swapFaces() called");
		swapped = true;
		// Feather width in density-independent pixels, converted below; for example, it becomes 72
		// px at a density factor of 3.
		final int paddingDp = 24;

		Rect leftRect = new Rect((int) firstFace.left, (int) firstFace.top, (int) firstFace.right, (int) firstFace.bottom);
		Rect rightRect = new Rect((int) secondFace.left, (int) secondFace.top, (int) secondFace.right, (int) secondFace.bottom);
		int leftWidth = (int) (firstFace.getWidth());
		int leftHeight = (int) (firstFace.getHeight());
		int rightWidth = (int) (secondFace.getWidth());
		int rightHeight = (int) (secondFace.getHeight());

		// A box under one pixel on either side would make createBitmap throw, so the swap is
		// skipped. Because swapped is already set, onDraw shows any earlier result, or else the
		// source.
		if (leftWidth > 0 && leftHeight > 0 && rightWidth > 0 && rightHeight > 0) {
			Bitmap leftSource = Bitmap.createBitmap(leftWidth, leftHeight, Bitmap.Config.ARGB_8888);
			Bitmap rightSource = Bitmap.createBitmap(rightWidth, rightHeight, Bitmap.Config.ARGB_8888);

			// To get source images of face.

			Canvas leftCanvas = new Canvas(leftSource);
			Rect leftDest = new Rect(0, 0, leftWidth, leftHeight);
			// Copies the box region of sourceBitmap into a crop the size of the box.
			leftCanvas.drawBitmap(sourceBitmap, leftRect, leftDest, null);
			if (mirrored) {
				leftSource = FaceMirror.mirror(leftSource);
			}

			Canvas rightCanvas = new Canvas(rightSource);
			Rect rightDest = new Rect(0, 0, rightWidth, rightHeight);
			rightCanvas.drawBitmap(sourceBitmap, rightRect, rightDest, null);
			if (mirrored) {
				rightSource = FaceMirror.mirror(rightSource);
			}

			// The cut uses a new canvas on the crop as it stands after mirroring, because
			// mirroring reassigns the crop variable to the returned bitmap.
			Path leftOutline = buildFaceOutline(firstFace);
			Canvas leftCutCanvas = new Canvas(leftSource);
			// Clipping to everything outside the outline and then clearing makes every pixel
			// beyond the face shape transparent.
			leftCutCanvas.clipPath(leftOutline, Op.DIFFERENCE);
			leftCutCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			Path rightOutline = buildFaceOutline(secondFace);
			Canvas rightCutCanvas = new Canvas(rightSource);
			rightCutCanvas.clipPath(rightOutline, Op.DIFFERENCE);
			rightCutCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

			Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawBitmap(sourceBitmap, new Matrix(), null);
			int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
			Bitmap blendedRight = FaceBlender.featherEdge(rightSource, rightOutline, paddingPx);
			Bitmap blendedLeft = FaceBlender.featherEdge(leftSource, leftOutline, paddingPx);
			// The placement is crossed: the second face goes into the first box and the first face
			// into the second, each stretched to the size of its destination box.
			canvas.drawBitmap(blendedRight, null, leftRect, null);
			canvas.drawBitmap(blendedLeft, null, rightRect, null);
			// The field is set only once drawing is done; until this line, the local variable of
			// the same name shadows it.
			this.resultBitmap = resultBitmap;

		} else {
			Log.d("SF", "rectangle dimension is not correct");
		}

		invalidate();
	}
}
