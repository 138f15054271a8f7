package com.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Replacement for the outside sticker-view library's BubbleTextView, written from this app's
 * calls: a StickerView whose image is a speech bubble with a text drawn inside it. A tap on it
 * while in editing mode asks for the text to be edited.
 */
public class BubbleTextView extends StickerView {

	public interface BubbleListener {
		void onDelete();

		void onSelect(BubbleTextView bubble);

		void onEditText(BubbleTextView bubble);
	}

	private String text = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BubbleListener bubbleListener;

	public BubbleTextView(Context context) {
		super(context);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBubbleListener(BubbleListener listener) {
		bubbleListener = listener;
	}

	public void setBubbleText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF bounds = imageBounds();
		if (bounds == null || text.isEmpty()) {
			return;
		}
		// A quarter of the bubble's height, made smaller where the text would not fit in 80% of
		// its width.
		textPaint.setTextSize(bounds.height() / 4);
		float width = textPaint.measureText(text);
		if (width > bounds.width() * 0.8f) {
			textPaint.setTextSize(textPaint.getTextSize() * bounds.width() * 0.8f / width);
		}
		canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2,
				textPaint);
	}

	@Override
	protected void notifyDelete() {
		if (bubbleListener != null) {
			bubbleListener.onDelete();
		}
	}

	@Override
	protected void notifySelect() {
		if (bubbleListener != null) {
			bubbleListener.onSelect(this);
		}
	}

	@Override
	protected void notifyTap() {
		if (bubbleListener != null) {
			bubbleListener.onEditText(this);
		}
	}
}
