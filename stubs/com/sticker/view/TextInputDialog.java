package com.sticker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Replacement for the outside sticker-view library's TextInputDialog, written from this app's
 * calls: a dialog with a text field and an OK button that hands the typed text, with the view it
 * was opened for, to its listener.
 */
public class TextInputDialog extends Dialog {

	public interface OnTextEnteredListener {
		void onTextEntered(View target, String text);
	}

	private final EditText input;
	private View targetView;
	private OnTextEnteredListener listener;

	public TextInputDialog(Context context) {
		super(context);
		input = new EditText(context);
		input.setId(android.R.id.edit);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onTextEntered(targetView, input.getText().toString());
				}
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}

	public void setOnTextEnteredListener(OnTextEnteredListener listener) {
		this.listener = listener;
	}
}
