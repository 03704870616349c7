/*
 * Not a fragment itself, only a static helper that builds and shows a titled checkbox list through
 * AlertDialogFragment, with a confirm and a plain cancel button.
 */
package com.talririo.live2dviewerex.fragment;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talririo.live2dviewerex.R;

/**
 * A list of check boxes. The choices are written into checkedItems; confirm calls the listener.
 */
public class MultiChoiceDialogFragment {
    public static void show(AppCompatActivity activity, int titleRes, CharSequence[] items,
                            final boolean[] checkedItems, final View.OnClickListener listener) {
        AlertDialogFragment.create(activity)
                .setTitle(titleRes)
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The caller's array changes in place on each toggle, so it already holds
                        // those toggles when cancel closes the dialog.
                        checkedItems[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No view exists here, so the listener gets null and must not use its
                        // argument.
                        listener.onClick(null);
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }
}
