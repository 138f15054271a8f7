/*
 * Shows the message as a short toast centred on the screen, with no offset from the centre.
 */
package com.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {
    public static void showToast(Context context, String message) {
        Toast toDisplay = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toDisplay.setGravity(Gravity.CENTER, 0, 0);
        toDisplay.show();
    }
}
