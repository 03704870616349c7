/*
 * Shows a tip dialog whose text comes from a string resource. If its check box is ticked when the
 * user confirms, true is stored under the tip's key in a private preferences file, and later calls
 * for that key return early unless forced.
 */
package com.talririo.live2dviewerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talririo.live2dviewerex.R;

/**
 * One-off tips: each key's tip shows until the user ticks "don't show again".
 */
public class TipsHelper {
    private static final String PREF_TIPS = "pref_tips";

    /** With force set, the tip shows even after the user turned it off. */
    public static void show(Activity activity, final String key, int messageId, boolean force) {
        if (activity == null) return;
        final SharedPreferences pref = activity.getSharedPreferences(PREF_TIPS, Context.MODE_PRIVATE);
        // A key that was never ticked reads as false, so a new tip shows the first time.
        if (!force && pref.getBoolean(key, false)) return;

        View view = activity.getLayoutInflater().inflate(R.layout.view_tips, null);
        ((TextView) view.findViewById(R.id.tv_text)).setText(messageId);
        final CheckBox cbCheck = view.findViewById(R.id.cb_check);
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box is read only on confirm, so closing the dialog any other way
                        // leaves the key unset.
                        if (cbCheck.isChecked()) pref.edit().putBoolean(key, true).apply();
                    }
                })
                .show();
    }
}
