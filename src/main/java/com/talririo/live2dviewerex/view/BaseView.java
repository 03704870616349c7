/*
 * Lets callers show or hide a loading dialog and reach the host activity.
 */
package com.talririo.live2dviewerex.view;

import android.app.Activity;

public interface BaseView {
    void showLoadingDialog();

    void dismissLoadingDialog();

    Activity getActivity();
}
