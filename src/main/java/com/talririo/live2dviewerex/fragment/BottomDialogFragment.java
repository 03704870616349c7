/*
 * Wraps the subclass's view in a BottomSheetDialog built on the activity stored at attach time,
 * which is set before onCreateDialog runs.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A dialog that slides up from the bottom with the view that createView makes.
 */
public abstract class BottomDialogFragment extends BaseDialogFragment {
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(attachedActivity);
        // The view is created without a parent container because setContentView attaches it to the
        // sheet.
        dialog.setContentView(createView(LayoutInflater.from(attachedActivity), null));
        return dialog;
    }
}
