package com.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Replacement for the outside sticker-view library's StickerView, written from this app's calls:
 * a view laid over the whole container that draws one image where the user drags it. While in
 * editing mode it has a frame and a delete handle at its top left corner. A touch off the image
 * is not taken, so it reaches the views below.
 */
public class StickerView extends View {

	public interface StickerListener {
		void onDelete();

		void onSelect(StickerView sticker);
	}

	private Bitmap image;
	/** Top left corner of the image; NaN until the first draw centres it in the view. */
	private float left = Float.NaN, top = Float.NaN;
	private boolean editing;
	private boolean editingAtDown, moved;
	private float downX, downY, lastX, lastY;
	private final float handleRadius;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private StickerListener stickerListener;

	public StickerView(Context context) {
		super(context);
		handleRadius = 12 * getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		framePaint.setColor(Color.WHITE);
		handlePaint.setColor(Color.RED);
	}

	public void setImageResource(int resId) {
		image = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		invalidate();
	}

	public void setStickerListener(StickerListener listener) {
		stickerListener = listener;
	}

	/** Where the image is drawn, or null while there is none. */
	protected RectF imageBounds() {
		if (image == null) {
			return null;
		}
		if (Float.isNaN(left)) {
			left = (getWidth() - image.getWidth()) / 2f;
			top = (getHeight() - image.getHeight()) / 2f;
		}
		return new RectF(left, top, left + image.getWidth(), top + image.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF bounds = imageBounds();
		if (bounds == null) {
			return;
		}
		canvas.drawBitmap(image, bounds.left, bounds.top, null);
		if (editing) {
			canvas.drawRect(bounds, framePaint);
			canvas.drawCircle(bounds.left, bounds.top, handleRadius, handlePaint);
			float arm = handleRadius / 2;
			canvas.drawLine(bounds.left - arm, bounds.top - arm, bounds.left + arm, bounds.top + arm, framePaint);
			canvas.drawLine(bounds.left - arm, bounds.top + arm, bounds.left + arm, bounds.top - arm, framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			RectF bounds = imageBounds();
			if (bounds == null) {
				return false;
			}
			if (editing && Math.hypot(x - bounds.left, y - bounds.top) <= handleRadius) {
				notifyDelete();
				return true;
			}
			if (!bounds.contains(x, y)) {
				return false;
			}
			editingAtDown = editing;
			moved = false;
			downX = lastX = x;
			downY = lastY = y;
			notifySelect();
			return true;
		case MotionEvent.ACTION_MOVE:
			left += x - lastX;
			top += y - lastY;
			lastX = x;
			lastY = y;
			moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (editingAtDown && !moved) {
				notifyTap();
			}
			return true;
		default:
			return true;
		}
	}

	protected void notifyDelete() {
		if (stickerListener != null) {
			stickerListener.onDelete();
		}
	}

	protected void notifySelect() {
		if (stickerListener != null) {
			stickerListener.onSelect(this);
		}
	}

	/** A tap on the image while it was already in editing mode; a plain sticker ignores it. */
	protected void notifyTap() {
	}
}
