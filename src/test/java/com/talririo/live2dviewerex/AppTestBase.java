/*
 * Base for viewer tests. Before each test it clears the recorded UnityPlayer messages and nulls
 * static fields that would otherwise carry state from one test's application into the next. After
 * each test it destroys any started service and deinitialises the wallpaper manager. startViewer
 * drives the service's lifecycle through Robolectric, and sentCodes and lastSent read the recorded
 * messages.
 */
package com.talririo.live2dviewerex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.floatingviewer.LiveWallpaperManager;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Starts the floating viewer as the main page's toggle does, and reads what went to Unity. */
public abstract class AppTestBase {
    protected ServiceController<Live2DWindowService> service;

    @Before
    public void resetSent() throws Exception {
        UnityPlayer.sent.clear();
        resetStatics();
    }

    protected static void resetStatics() throws Exception {
        // Statics outlive a test's application: the service's preferences, the user dialog and the last screen's hide-in-app.
        reset(Live2DWindowService.class, "sharedPref");
        reset(Live2DWindowService.class, "windowData");
        reset(com.talririo.live2dviewerex.fragment.UserDialogFragment.class, "instance");
        Live2DWindowService.SetHideInApp(false);
    }

    private static void reset(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields take null as the instance argument; a name that doesn't exist throws from
        // getDeclaredField.
        field.set(null, null);
    }

    protected void startViewer() {
        Live2DWindowService.StartService(Live2DApplication.get());
        // The service is built and started through Robolectric's controller, so the test holds it
        // and stopViewer can destroy it.
        service = Robolectric.buildService(Live2DWindowService.class).create().startCommand(0, 1);
        idle();
    }

    @After
    public void stopViewer() {
        if (service != null) service.destroy();
        LiveWallpaperManager.getServiceManager().deInit(Live2DApplication.get());
        idle();
    }

    protected static void idle() {
        // Runs main-looper tasks that fall due within the next 20 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, while network threads work. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 100 rounds of 50 ms of real sleep, about 5 seconds, each followed by a looper
        // step.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected static List<Integer> sentCodes() {
        List<Integer> codes = new ArrayList<>();
        for (UnityMessage m : UnityPlayer.sent) codes.add(m.msg);
        return codes;
    }

    protected static UnityMessage lastSent(int code) {
        UnityMessage found = null;
        // The loop keeps overwriting, so the last message with that code wins; the result is null
        // if there is none.
        for (UnityMessage m : UnityPlayer.sent) if (m.msg == code) found = m;
        return found;
    }
}
