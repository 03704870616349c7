package com.talririo.live2dviewerex.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's fragments: keeps the activity it is attached to.
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity attachedActivity;

    public static FragmentManager getFragmentManager(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedActivity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedActivity = null;
    }

    /** True while the fragment is attached to an activity that is not finishing. */
    protected boolean checkActivity() {
        return attachedActivity != null && !attachedActivity.isFinishing();
    }
}
