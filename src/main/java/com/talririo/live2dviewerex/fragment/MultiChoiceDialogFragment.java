package com.talririo.live2dviewerex.fragment;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A list of check boxes. The choices are written into checkedItems; confirm calls the listener.
 */
public class MultiChoiceDialogFragment {
    public static void show(AppCompatActivity activity, int titleRes, CharSequence[] items,
                            final boolean[] checkedItems, final View.OnClickListener listener) {
        AlertDialogFragment.create(activity)
                .setTitle(titleRes)
                .setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> checkedItems[which] = isChecked)
                .setPositiveButton(com.talririo.live2dviewerex.R.string.text_confirm, (dialog, which) -> listener.onClick(null))
                .setNegativeButton(com.talririo.live2dviewerex.R.string.text_cancel, null)
                .show();
    }
}
