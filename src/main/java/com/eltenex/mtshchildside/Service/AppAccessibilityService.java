/*
 * On each window-state change, looks up the foreground package in PlanManager's disabledApps and,
 * if it is listed, starts DisableActivity over it.
 */
package com.eltenex.mtshchildside.Service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import app.plan.PlanManager;

import com.eltenex.mtshchildside.lorveRia.DisableActivity;

/**
 * Watches which app comes to the front and covers apps the parent disabled with DisableActivity.
 */
public class AppAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Other event types, and events without a package name, are ignored.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        if (PlanManager.getInstance(this).disabledApps.contains(event.getPackageName().toString())) {
            Intent intent = new Intent(this, DisableActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
