/*
 * Holds the floating window's saved settings and its window rectangles, one per orientation, in
 * boundsList. getBounds caches the last rectangle it returned. For an orientation not yet stored,
 * it creates a zeroed entry and appends it, so callers can always change the result in place.
 */
package com.talririo.live2dviewerex.floatingviewer;

import java.util.ArrayList;
import java.util.List;

public class WindowData {
    public boolean isOn = false;
    public boolean touchable = true;
    public boolean longPressMove = true;
    public boolean showWindowBorder = true;
    public int opacity = 100;
    public int displayMode = 1;
    public List<Bounds> boundsList;
    public List<String> selectedApps;
    public boolean showToolBar=false;

    private Bounds curBounds;

    /**
     * Example: with entries for orientations 1 and 2 and the cache on 1, asking for 2 clears the
     * cache, finds the second entry and caches it. Asking for 3 appends a new Bounds with id 3.
     */
    public Bounds getBounds(int orientation) {
        if (this.boundsList == null) {
            this.boundsList = new ArrayList<>();
        }

        if (curBounds != null && curBounds.id == orientation) {
            return curBounds;
        } else {
            curBounds = null;
        }

        final int count = boundsList.size();
        for (int i = 0; i < count; i++) {
            Bounds bounds = boundsList.get(i);
            if (bounds.id == orientation) {
                curBounds = bounds;
                break;
            }
        }

        if (curBounds != null) {
            return curBounds;
        }

        curBounds = new Bounds();
        curBounds.id = orientation;
        boundsList.add(curBounds);
        return curBounds;
    }

    public static class Bounds {
        public int id;
        public int left;
        public int top;
        public int right;
        public int bottom;

        public int width() {
            return right - left;
        }

        public int height() {
            return bottom - top;
        }

        public void set(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Moves the rectangle without changing its size.
         */
        public void offset(int dx, int dy) {
            this.left += dx;
            this.top += dy;
            this.right += dx;
            this.bottom += dy;
        }
    }
}
