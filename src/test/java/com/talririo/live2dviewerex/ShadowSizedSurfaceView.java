/*
 * A Robolectric shadow of SurfaceView whose getHolder returns a holder reporting a fixed 540x960
 * surface frame, so code that sizes itself from the frame gets nonzero dimensions.
 */
package com.talririo.live2dviewerex;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Robolectric's surface holder has no frame; a device's has the surface's size. */
@Implements(SurfaceView.class)
public class ShadowSizedSurfaceView extends ShadowSurfaceView {
    /**
     * Created once per shadowed view, so every getHolder call on that view returns the same
     * holder.
     */
    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 540, 960);
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
