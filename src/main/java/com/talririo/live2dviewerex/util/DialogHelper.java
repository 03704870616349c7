/*
 * Shows a plain message dialog from a string resource, with one confirm button that only closes
 * it.
 */
package com.talririo.live2dviewerex.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.talririo.live2dviewerex.R;

public class DialogHelper {
    public static void showAlert(Context context, int msgId) {
        new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(R.string.text_confirm, null)
                .show();
    }
}
