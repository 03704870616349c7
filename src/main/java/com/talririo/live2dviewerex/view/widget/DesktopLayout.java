/*
 * A FrameLayout that takes every touch gesture for itself, so its child views do not get touch
 * input while it is in the hierarchy.
 */
package com.talririo.live2dviewerex.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DesktopLayout extends FrameLayout {
    private static final String TAG = "DesktopLayout";

    public DesktopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DesktopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesktopLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on each call sends the gesture to this layout's own onTouchEvent instead
        // of to any child.
        return true;
    }
}
