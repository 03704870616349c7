package com.talririo.live2dviewerex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A spinner that blocks the screen while a request runs.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    public void show(Activity activity) {
        if (isAdded()) return;
        setCancelable(false);
        show(BaseFragment.getFragmentManager(activity), "loading");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(attachedActivity).setView(new ProgressBar(attachedActivity)).create();
    }
}
