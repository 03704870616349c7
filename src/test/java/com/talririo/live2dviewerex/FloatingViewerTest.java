/*
 * Robolectric tests for the floating viewer: the window service and its overlay windows, the
 * notification, the boot and locale receiver, and the Unity message path. Most tests call
 * startViewer from the shared base class and then drive the service through RxBus events,
 * broadcasts, accessibility events or touches. They count the viewer's overlay windows in
 * Robolectric's window manager. Window bounds are read from the service's WindowData, and saved
 * state from the "json" key of the "pref_window" preferences. Robolectric does not create a
 * service when it is started, so tests build it and keep it in the base class's service field.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.floatingviewer.WindowChangeDetectingService;
import com.talririo.live2dviewerex.floatingviewer.WindowData;
import com.talririo.live2dviewerex.receiver.SystemReceiver;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.RxBus;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewerTest extends AppTestBase {
    /**
     * Keeps only views whose class name contains a floatingviewer package segment, in the order
     * the window manager holds them. Windows of activities built in the same test are left out.
     */
    private static java.util.List<android.view.View> windows() {
        WindowManager wm = (WindowManager) Live2DApplication.get().getSystemService(Context.WINDOW_SERVICE);
        java.util.List<android.view.View> views = new java.util.ArrayList<>();
        for (android.view.View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            // The viewer's own windows, not the activities'.
            if (v.getClass().getName().contains(".floatingviewer.")) views.add(v);
        }
        return views;
    }

    /**
     * Returns the first viewer window. It throws IndexOutOfBoundsException when none is showing,
     * so call it only where a window is expected.
     */
    static android.view.View window() {
        return windows().get(0);
    }

    private int windowCount() {
        return windows().size();
    }

    @Test
    public void viewerStartsUnityAndShowsWindow() {
        com.talririo.live2dviewerex.activity.MainActivity main =
                Robolectric.buildActivity(com.talririo.live2dviewerex.activity.MainActivity.class).setup().get();
        androidx.appcompat.widget.SwitchCompat toggle = main.findViewById(R.id.switcher);
        // The click only requests the service. The next check reads the request Robolectric
        // recorded.
        toggle.performClick();
        assertEquals(Live2DWindowService.class.getName(),
                shadowOf(Live2DApplication.get()).getNextStartedService().getComponent().getClassName());
        // The system creates the service that the toggle asked for.
        service = Robolectric.buildService(Live2DWindowService.class).create().startCommand(0, 1);
        // idle lets the service's posted start-up work run before the checks.
        idle();
        assertTrue(toggle.isChecked());
        assertTrue(Live2DWindowService.IsAlive());
        assertTrue(UnityMessenger.get().isUnityStarted);
        assertNotNull(UnityMessenger.get().resData.snapshotItems);
        assertEquals(30, UnityMessenger.get().point);
        assertEquals(1, windowCount());
        // All three codes must be among those sent, in any order.
        assertTrue(sentCodes().containsAll(Arrays.asList(1099, 1098, 1097)));
        String json = Live2DApplication.get().getSharedPreferences("pref_window", Context.MODE_PRIVATE).getString("json", "");
        // The saved window state records that the viewer is on.
        assertTrue(json.contains("\"isOn\":true"));
    }

    @Test
    public void displayModeFollowsFrontApp() {
        startViewer();
        // Only com.example.game is selected. In display mode 2 the window shows only while that
        // app is in front: mail gives no window, and game gives one.
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_SELECTEDAPPS, Arrays.asList("com.example.game")));
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_DISPLAYMODE, 2));
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_CHANGE, "com.example.mail"));
        idle();
        assertEquals(0, windowCount());
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_CHANGE, "com.example.game"));
        idle();
        assertEquals(1, windowCount());
        // In mode 3 the window stays when the front app changes to mail.
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_DISPLAYMODE, 3));
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_CHANGE, "com.example.mail"));
        idle();
        assertEquals(1, windowCount());
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_DISPLAYMODE, 1));
    }

    @Test
    public void frontAppEventsAndHidingInsideTheApp() {
        startViewer();
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_DISPLAYMODE, 0));
        // The accessibility service is only created, not connected. Its callback is called by hand
        // with a window-state event.
        WindowChangeDetectingService detector = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        android.view.accessibility.AccessibilityEvent event = android.view.accessibility.AccessibilityEvent.obtain(
                android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        // A foreign app in front in mode 0 leaves no window.
        detector.onAccessibilityEvent(event);
        idle();
        assertEquals(0, windowCount());
        // With an About activity of this app built and the app's own package in front, a window
        // appears, but only 1 pixel wide.
        Robolectric.buildActivity(com.talririo.live2dviewerex.activity.AboutActivity.class).setup();
        event.setPackageName(Live2DApplication.get().getPackageName());
        detector.onAccessibilityEvent(event);
        idle();
        assertEquals(1, windowCount());
        assertEquals(1, window().getLayoutParams().width);
        // Once a MainActivity is built, the same event gives the window a real width.
        Robolectric.buildActivity(com.talririo.live2dviewerex.activity.MainActivity.class).setup();
        detector.onAccessibilityEvent(event);
        idle();
        assertTrue(window().getLayoutParams().width > 1);
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_DISPLAYMODE, 1));
    }

    @Test
    public void notificationActionsLockAndReset() {
        startViewer();
        // Clearing the recorded starts makes the next check see only the request caused by the
        // toolbar event.
        shadowOf(Live2DApplication.get()).clearStartedServices();
        com.talririo.live2dviewerex.floatingviewer.NotificationService.UpdateNotification(true, false);
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_TOOLBAR, true));
        idle();
        assertEquals(com.talririo.live2dviewerex.floatingviewer.NotificationService.class.getName(),
                shadowOf(Live2DApplication.get()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(com.talririo.live2dviewerex.floatingviewer.NotificationService.class).create();
        android.app.NotificationManager nm = (android.app.NotificationManager) Live2DApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(nm).getNotification(1);
        // The notification carries three actions. Its text joins the lock state and the touch
        // state with " | ".
        assertEquals(3, notification.actions.length);
        assertEquals(Live2DApplication.get().getString(R.string.text_unlocked) + " | " + Live2DApplication.get().getString(R.string.text_touch_enabled),
                shadowOf(notification).getContentText().toString());
        // The same bounds object is read after the reset below, and its fields read 0, so the
        // reset changes it in place.
        WindowData.Bounds bounds = Live2DWindowService.GetWindowData().getBounds(1);
        // The window is moved first so that the reset has something to undo.
        bounds.offset(50, 70);
        // Locking shows a toast, and the notification text then starts with the locked string.
        Live2DApplication.get().sendBroadcast(new Intent(Live2DWindowService.ACTION_WINDOW_LOCK_POSITION));
        idle();
        assertEquals(Live2DApplication.get().getString(R.string.text_locked), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString().startsWith(
                Live2DApplication.get().getString(R.string.text_locked)));
        Live2DApplication.get().sendBroadcast(new Intent(Live2DWindowService.ACTION_WINDOW_RESET_POSITION));
        idle();
        assertEquals(0, bounds.left);
        assertEquals(0, bounds.top);
    }

    @Test
    public void dragMovesWindowAndSavesOnLift() {
        startViewer();
        // Long-press moving is turned off, so a plain drag moves the window.
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_LONG_PRESS_MOVE, false));
        idle();
        android.view.View window = window();
        WindowData.Bounds bounds = Live2DWindowService.GetWindowData().getBounds(1);
        int left = bounds.left, top = bounds.top;
        // Down at (100, 100), then a move to (150, 130), shifts the bounds by the finger's 50 and
        // 30 pixels.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 150, 130, 0));
        assertEquals(left + 50, bounds.left);
        assertEquals(top + 30, bounds.top);
        // Lifting the finger writes the new left edge to the preferences.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 150, 130, 0));
        String json = Live2DApplication.get().getSharedPreferences("pref_window", Context.MODE_PRIVATE).getString("json", "");
        assertTrue(json.contains("\"left\":" + (left + 50)));
    }

    @Test
    public void unityWindowEditResizesAndSavesOnEnd() {
        startViewer();
        // Code 1213 toggles the edit mode. The first call adds a second window holding resize
        // handles, and the next call removes it.
        UnityPlayer.getCurrent().openEditPanel(1213);
        idle();
        assertEquals(2, windowCount());
        android.view.ViewGroup handles = (android.view.ViewGroup) windows().get(1);
        // The third child of the handles window. Dragging it by (60, 40) grows the viewer window's
        // width and height by the same amounts.
        android.view.View right = handles.getChildAt(2);
        int width = window().getLayoutParams().width, height = window().getLayoutParams().height;
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
        right.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 360, 340, 0));
        idle();
        assertEquals(width + 60, window().getLayoutParams().width);
        assertEquals(height + 40, window().getLayoutParams().height);
        // Closing the edit mode removes the handles, and the saved bounds have a right edge equal
        // to the new width.
        UnityPlayer.getCurrent().openEditPanel(1213);
        idle();
        assertEquals(1, windowCount());
        String json = Live2DApplication.get().getSharedPreferences("pref_window", Context.MODE_PRIVATE).getString("json", "");
        assertTrue(json.contains("\"right\":" + (width + 60)));

        // The main page's switch turns the viewer off while editing: the handles go too.
        UnityPlayer.getCurrent().openEditPanel(1213);
        idle();
        com.talririo.live2dviewerex.activity.MainActivity main =
                Robolectric.buildActivity(com.talririo.live2dviewerex.activity.MainActivity.class).setup().get();
        ((androidx.appcompat.widget.SwitchCompat) main.findViewById(R.id.switcher)).performClick();
        // The switch only asks for the service to stop. The test destroys it itself and clears the
        // field.
        service.destroy();
        service = null;
        idle();
        // With the service gone, both the viewer window and the handles are removed.
        assertEquals(0, windowCount());
    }

    @Test
    public void touchableToggles() {
        startViewer();
        // The touchable broadcast turns touch off while the window stays, and a toast reports it.
        Live2DApplication.get().sendBroadcast(new Intent(Live2DWindowService.ACTION_WINDOW_TOUCHABLE));
        idle();
        assertEquals(1, windowCount());
        assertFalse(Live2DWindowService.GetWindowData().touchable);
        assertEquals(Live2DApplication.get().getString(R.string.text_touch_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootRestartsViewerWhenOnAndPermitted() {
        // The viewer is started once, then the recorded start request is cleared so the next check
        // sees only what the boot receiver asks for.
        Live2DWindowService.StartService(Live2DApplication.get());
        shadowOf(Live2DApplication.get()).clearStartedServices();
        // Overlay permission is granted. The accessibility setting lists this app's detector as
        // package/class.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        android.provider.Settings.Secure.putString(Live2DApplication.get().getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                Live2DApplication.get().getPackageName() + "/com.talririo.live2dviewerex.floatingviewer.WindowChangeDetectingService");
        // A boot broadcast after a start, with both settings granted, requests the window service.
        new SystemReceiver().onReceive(Live2DApplication.get(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Live2DWindowService.class.getName(), shadowOf(Live2DApplication.get()).getNextStartedService().getComponent().getClassName());
        // After StopService the same boot broadcast starts nothing.
        Live2DWindowService.StopService(Live2DApplication.get());
        shadowOf(Live2DApplication.get()).clearStartedServices();
        new SystemReceiver().onReceive(Live2DApplication.get(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(Live2DApplication.get()).getNextStartedService());
    }

    @Test
    public void windowDataIsSavedAndReadBackByANewService() throws Exception {
        com.talririo.live2dviewerex.activity.MainActivity main =
                Robolectric.buildActivity(com.talririo.live2dviewerex.activity.MainActivity.class).setup().get();
        startViewer();
        // Moves the window by (30, 40) in the live WindowData.
        Live2DWindowService.GetWindowData().getBounds(1).offset(30, 40);
        int left = Live2DWindowService.GetWindowData().getBounds(1).left;
        // Destroying the service ends it, clears its WindowData and unchecks the main page's
        // switch.
        service.destroy();
        idle();
        assertFalse(Live2DWindowService.IsAlive());
        assertNull(Live2DWindowService.GetWindowData());
        assertFalse(((androidx.appcompat.widget.SwitchCompat) main.findViewById(R.id.switcher)).isChecked());
        // Static state is reset before the new service is created. The left edge the new service
        // reports matches the one the destroyed service had.
        resetStatics();
        service = Robolectric.buildService(Live2DWindowService.class).create();
        assertEquals(left, Live2DWindowService.GetWindowData().getBounds(1).left);
    }

    @Test
    public void localeChangeSendsLanguage() {
        startViewer();
        // The receiver uses the default Locale current at the broadcast: Japanese sends 3 and
        // traditional Chinese sends 2.
        java.util.Locale.setDefault(java.util.Locale.JAPANESE);
        new SystemReceiver().onReceive(Live2DApplication.get(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(3, lastSent(UnityMessage.Msg.ChangeSettingLanguage).i);
        java.util.Locale.setDefault(java.util.Locale.TRADITIONAL_CHINESE);
        new SystemReceiver().onReceive(Live2DApplication.get(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(2, lastSent(UnityMessage.Msg.ChangeSettingLanguage).i);
    }

    @Test
    public void eachReceivedCodePostsItsEvent() {
        final java.util.List<RxEventData.EVENT> events = new java.util.ArrayList<>();
        // Collects the event type of every RxBus post, in order.
        RxBus.get().toObservable(RxEventData.class).subscribe(e -> events.add(e.event));
        // One message for each code, each carrying the fields that its handler reads.
        UnityMessage[] messages = {
                UnityMessage.create(1004).setBool(true).setInt2(1, 2), UnityMessage.create(1005).setBool(true),
                UnityMessage.create(1006).setInt(7).setString("{\"importCostPoint\":3}"), UnityMessage.create(1008).setString(""),
                UnityMessage.create(1010).setString("key"), UnityMessage.create(1094).setInt2(4, 3),
                UnityMessage.create(1095).setIntArray(new int[]{0, 0}), UnityMessage.create(1090).setInt(1),
                UnityMessage.create(1209).setString("[]"), UnityMessage.create(1213).setFloat(1),
                UnityMessage.create(3014), UnityMessage.create(1091)};
        for (UnityMessage m : messages) {
            // onReceive takes the message's Gson JSON encoded as Base64 text, the form built here.
            UnityMessenger.onReceive(android.util.Base64.encodeToString(
                    new com.google.gson.Gson().toJson(m).getBytes(), android.util.Base64.DEFAULT));
        }
        // Exactly one event per message, in the order the messages were received.
        assertEquals(Arrays.asList(RxEventData.EVENT.SHOW_INTIMACY, RxEventData.EVENT.SHOW_MIC, RxEventData.EVENT.SYNC_POINT,
                RxEventData.EVENT.SYNC_AD_DATA, RxEventData.EVENT.SYNC_WEB_INFO, RxEventData.EVENT.USE_POINT,
                RxEventData.EVENT.GET_AD_STATE, RxEventData.EVENT.LOAD_RES_COMPLETED, RxEventData.EVENT.MODEL_EDIT_PARTS,
                RxEventData.EVENT.MODEL_EDIT_WINDOW, RxEventData.EVENT.EXPORT_COMPLETED, RxEventData.EVENT.IMPORT_INSTALL_FAILED), events);
        assertEquals(4, UnityMessenger.get().point);
        // The import cost comes from the JSON string carried by the 1006 message.
        assertEquals(3, UnityMessenger.get().adSetting.importCostPoint);
        // Code 1007 leads to a message sent under the same code.
        UnityMessenger.onReceive(android.util.Base64.encodeToString(
                new com.google.gson.Gson().toJson(UnityMessage.create(1007)).getBytes(), android.util.Base64.DEFAULT));
        assertNotNull(lastSent(1007));
    }

    @Test
    public void messengerMergesQueuedMessagesByCode() {
        // A separate messenger, not the shared one, so only these queued messages are sent.
        UnityMessenger messenger = new UnityMessenger();
        messenger.postMessage(UnityMessage.create(5).setInt(1));
        messenger.postMessage(UnityMessage.create(6));
        // The later code-5 message replaces the earlier one. Only one 5 is sent, after 6, and it
        // carries the later int 2.
        messenger.postMessage(UnityMessage.create(5).setInt(2));
        messenger.sendMessages();
        assertEquals(Arrays.asList(6, 5), sentCodes());
        assertEquals(2, lastSent(5).i);
        // sendMessages leaves the queue empty.
        assertFalse(messenger.hasMessages());
    }
}
