/*
 * Base dialog fragment that stores the host activity on attach. It tells an optional listener
 * "shown" on every onStart, so possibly more than once per dialog, and "closed" on every dismiss.
 * When asked, it dismisses itself in onPause. Dismissals use dismissAllowingStateLoss, so they do
 * not fail after the host's state has been saved.
 */
package com.talririo.live2dviewerex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of the app's dialogs: keeps the attached activity, reports when it shows and closes, and
 * can close itself when the activity pauses.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {
    public interface OnStateListener {
        void onStateChanged(boolean isShowing);
    }

    protected AppCompatActivity attachedActivity;
    private OnStateListener stateListener;
    private boolean dismissOnPause = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws. Subclasses build their
        // dialogs from this field.
        attachedActivity = (AppCompatActivity) context;
    }

    public void setOnStateListener(OnStateListener listener) {
        this.stateListener = listener;
    }

    public void setDismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stateListener != null) stateListener.onStateChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (stateListener != null) stateListener.onStateChanged(false);
    }

    /** Closes the dialog once the current call has returned. */
    protected void postDismiss() {
        // Posting to the main looper runs the dismiss after the current callback returns, so a
        // dialog can close itself from inside one of its own handlers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        });
    }
}
