package com.talririo.live2dviewerex.floatingviewer;

import android.content.Context;

import com.talririo.live2dviewerex.view.widget.DesktopLayout;

/**
 * The floating window's root: it takes every touch itself, so the service's touch listener sees
 * them all and passes them on to Unity.
 */
public class FloatingLayout extends DesktopLayout {
    public FloatingLayout(Context context) {
        super(context);
    }
}
