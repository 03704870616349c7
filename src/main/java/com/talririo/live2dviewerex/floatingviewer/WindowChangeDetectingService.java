/*
 * Accessibility service that posts the package name of each window-state change to the app's RxBus
 * as a WINDOW_CHANGE event, but only while the floating window service is alive.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;

import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.view.RxBus;

public class WindowChangeDetectingService extends AccessibilityService {
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // 32 is TYPE_WINDOW_STATE_CHANGED and 16 is FEEDBACK_GENERIC, which matches the check in
        // onAccessibilityEvent.
        info.eventTypes = 32;
        info.feedbackType = 16;
        info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        setServiceInfo(info);
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!Live2DWindowService.IsAlive()) {
            return;
        }
        // Events without a package name are dropped, because that name is the event's payload.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_CHANGE, event.getPackageName().toString()));
        }

    }

    public void onInterrupt() {
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
