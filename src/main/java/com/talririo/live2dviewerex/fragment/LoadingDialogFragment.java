package com.talririo.live2dviewerex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * A spinner that blocks the screen while a request runs.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    public void show(Activity activity) {
        if (isAdded()) return;
        setCancelable(false);
        show(BaseFragment.getFragmentManager(activity), "loading");
    }

    /** The spinner is the fragment's own view, so isVisible() is true while it shows. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(attachedActivity);
    }
}
