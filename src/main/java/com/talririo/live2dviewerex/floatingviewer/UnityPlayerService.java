/*
 * Base for services that render a Unity player into a transparent surface by delegating to the
 * shared LiveWallpaperManager. Subclasses call initUnityPlayer with their SurfaceView, then pass
 * touches, visibility changes and surface destruction through the protected hooks. Every hook
 * relies on the manager fetched in onCreate.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class UnityPlayerService extends Service {
    private LiveWallpaperManager manager;
    protected SurfaceHolder surfaceHolder;

    public void onCreate() {
        super.onCreate();
        manager = LiveWallpaperManager.getServiceManager();
    }

    protected void onViewTouch(MotionEvent event) {
        manager.injectInputEvent(event);
    }

    protected boolean isUnityInstantiated() {
        return manager.isInitialized();
    }

    /**
     * Does nothing until initUnityPlayer has set surfaceHolder. When shown, the size and screen
     * are reported from the current surface frame before the manager resumes; when hidden, the
     * pause is sent before the visibility change.
     */
    protected void onVisibilityChanged(boolean isVisible) {
        if (surfaceHolder == null) {
            return;
        }

        if (isVisible) {
            Rect frame = surfaceHolder.getSurfaceFrame();
            manager.notifyDesiredSizeChanged(frame.width(), frame.height());
            manager.notifyWallpaperPreview(false);
            manager.notifyScreenChanged(frame.width(), frame.height());
        } else {
            manager.notifyAppPause();
        }

        manager.onVisibilityChanged(isVisible, surfaceHolder);
    }

    protected void onViewDestroy() {
        manager.onDestroySurface(surfaceHolder);
    }

    protected void initUnityPlayer(SurfaceView surfaceView) {
        manager.init(this);
        surfaceHolder = surfaceView.getHolder();
        manager.onCreateSurface(surfaceHolder);

        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
