/*
 * Builds a separate overlay window of three touch handles and turns their drags into changes of
 * that window's geometry. create adds a full-width move bar and two square bottom corners. Each
 * handle's touch listener feeds raw screen deltas into onDrag, which clamps them against the
 * listener's screen size and updates params. The clamped deltas go out through onMove or onResize,
 * so the caller can move its own window the same way. show must run first because it sets the
 * params that onDrag clamps against, and hide removes the window again.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The edit handles over the floating window: the bar at the top moves it, the corners at the
 * bottom resize it from the left or the right side. The window stays within the screen.
 */
public class HandleLayout extends FrameLayout {
    public interface HandleListener {
        void onResize(int dx, int dy, int direction);

        void onMove(int dx, int dy);

        Point getScreenSize();
    }

    /**
     * Side and height of each handle in pixels. Twice this, 192, is the smallest width and height
     * a resize allows, so the two bottom corners never overlap.
     */
    private static final int HANDLE_SIZE = 96;

    private WindowManager windowManager;
    private HandleListener listener;
    /**
     * Geometry of the handle window. show sets it, and every drag changes it in place.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * Whether the layout is currently added to the window manager. updateViewLayout and removeView
     * are only called while it is.
     */
    private boolean showing = false;
    /**
     * Raw coordinates of the last touch. All three handles share them, so only one drag is tracked
     * at a time.
     */
    private float lastX, lastY;

    public HandleLayout(Context context) {
        super(context);
    }

    public static HandleLayout create(Context context, WindowManager windowManager, HandleListener listener) {
        HandleLayout layout = new HandleLayout(context);
        layout.windowManager = windowManager;
        layout.listener = listener;
        layout.addHandle(Color.argb(160, 63, 81, 181), Gravity.TOP | Gravity.FILL_HORIZONTAL, -1);
        layout.addHandle(Color.argb(200, 255, 64, 129), Gravity.BOTTOM | Gravity.LEFT, 0);
        layout.addHandle(Color.argb(200, 255, 64, 129), Gravity.BOTTOM | Gravity.RIGHT, 1);
        return layout;
    }

    /** direction -1 is the move bar; 0 and 1 resize from the left and the right. */
    private void addHandle(int color, int gravity, final int direction) {
        View handle = new View(getContext());
        handle.setBackgroundColor(color);
        // The move bar spans the full width, while the two corners are HANDLE_SIZE squares.
        addView(handle, new LayoutParams(direction < 0 ? LayoutParams.MATCH_PARENT : HANDLE_SIZE, HANDLE_SIZE, gravity));
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the window moves under the
                        // finger, which would shift view-relative coordinates.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onDrag(direction, (int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                        // The reference point advances after each step, so each MOVE reports only
                        // the distance since the previous one.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                }
                // Returning true, also for DOWN, keeps the rest of the gesture coming to this
                // handle.
                return true;
            }
        });
    }

    private void onDrag(int direction, int dx, int dy) {
        Point screen = listener.getScreenSize();
        if (direction < 0) {
            // Keeps the window inside the screen. With a screen width of 1080, x 100 and width
            // 500, dx is held to the range -100..480.
            dx = clamp(dx, -params.x, screen.x - params.x - params.width);
            dy = clamp(dy, -params.y, screen.y - params.y - params.height);
            params.x += dx;
            params.y += dy;
            listener.onMove(dx, dy);
        } else {
            if (direction == 0) {
                // Left resize moves the left edge and keeps the right edge fixed. dx stops at the
                // left screen edge or at a width of 192. With x 100 and width 500, dx 400 becomes
                // 308, giving x 408 and width 192.
                dx = clamp(dx, -params.x, params.width - HANDLE_SIZE * 2);
                params.x += dx;
                params.width -= dx;
            } else {
                // Right resize moves only the right edge, between a width of 192 and the right
                // screen edge.
                dx = clamp(dx, HANDLE_SIZE * 2 - params.width, screen.x - params.x - params.width);
                params.width += dx;
            }
            // Both corners stretch downward only. The top stays put, and the height ranges from
            // 192 to the bottom of the screen.
            dy = clamp(dy, HANDLE_SIZE * 2 - params.height, screen.y - params.y - params.height);
            params.height += dy;
            // The clamped deltas are reported, so the caller's window changes by exactly as much
            // as the handles do.
            listener.onResize(dx, dy, direction);
        }
        if (showing) windowManager.updateViewLayout(this, params);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public void show(int left, int top, int width, int height, float scale) {
        // Uses TYPE_APPLICATION_OVERLAY from Android O on and TYPE_SYSTEM_ALERT on older versions.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input stays with other windows. No layout limits, so the window
        // may sit against or past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which is what
        // the clamps in onDrag assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = left;
        params.y = top;
        params.width = width;
        params.height = height;
        // A second show updates the existing window instead of adding the view again.
        if (showing) windowManager.updateViewLayout(this, params);
        else windowManager.addView(this, params);
        showing = true;
    }

    public void hide() {
        if (!showing) return;
        windowManager.removeView(this);
        showing = false;
    }
}
