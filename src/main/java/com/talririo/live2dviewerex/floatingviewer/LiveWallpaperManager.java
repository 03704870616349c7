/*
 * Keeps one process-wide UnityPlayer behind a lazily created singleton and relays surface changes,
 * visibility and touch events to it. Size, preview, screen and pause notices go out as
 * UnityMessage messages instead. init must run before the surface, visibility and input methods,
 * because they use the player without a null check. deInit quits the player and clears it, so a
 * later init builds a new one.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talririo.live2dviewerex.unity.UnityMessage;
import com.unity3d.player.UnityPlayer;

/**
 * The one owner of the Unity player: creates it once, hands it the surface and the touches, and
 * tells it about size, preview and pause.
 */
public class LiveWallpaperManager {
    private static LiveWallpaperManager instance;
    private UnityPlayer player;

    public static synchronized LiveWallpaperManager getServiceManager() {
        if (instance == null) instance = new LiveWallpaperManager();
        return instance;
    }

    public void init(Context context) {
        // The player is built on the application context, so it does not hold on to the caller.
        // Repeated calls keep the first player.
        if (player == null) player = new UnityPlayer(context.getApplicationContext());
    }

    public boolean isInitialized() {
        return player != null;
    }

    public void onCreateSurface(SurfaceHolder holder) {
        // Gives display 0 the holder's surface. Passing null in onDestroySurface detaches it.
        player.displayChanged(0, holder.getSurface());
    }

    public void onDestroySurface(SurfaceHolder holder) {
        if (player != null) player.displayChanged(0, null);
    }

    public void onVisibilityChanged(boolean isVisible, SurfaceHolder holder) {
        if (isVisible) {
            // Becoming visible reattaches the surface and gives the player focus before resuming
            // it.
            player.displayChanged(0, holder.getSurface());
            player.windowFocusChanged(true);
            player.resume();
        } else {
            player.pause();
        }
    }

    public void injectInputEvent(MotionEvent event) {
        player.injectEvent(event);
    }

    public void notifyDesiredSizeChanged(int width, int height) {
        UnityMessage.get(UnityMessage.Msg.DesiredSizeChanged).setInt2(width, height).send();
    }

    public void notifyWallpaperPreview(boolean isPreview) {
        UnityMessage.get(UnityMessage.Msg.IsWallpaperPreview).setBool(isPreview).send();
    }

    public void notifyScreenChanged(int width, int height) {
        UnityMessage.get(UnityMessage.Msg.ScreenChanged).setInt2(width, height).send();
    }

    public void notifyAppPause() {
        UnityMessage.get(UnityMessage.Msg.AppPause).send();
    }

    public void deInit(Context context) {
        if (player == null) return;
        player.quit();
        player = null;
    }
}
