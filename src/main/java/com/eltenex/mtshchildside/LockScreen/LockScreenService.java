/*
 * Shows and removes two overlay windows drawn over other apps: a full-screen lock view and a 104
 * dp text strip along the bottom of the screen. Each start intent carries an action string
 * ("lock", "unlock", "updateUI", "accesswindow", "unshowAccessWindow"), and onStartCommand maps it
 * to the matching show, hide or refresh method. Each view field is null while its window is not
 * attached, which lets repeated show calls reuse the existing window instead of adding a second
 * one. The window manager is fetched in onCreate, so it is set before any intent is handled;
 * unlocking removes the lock view and stops the service.
 */
package com.eltenex.mtshchildside.LockScreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.sos.SosManager;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.Login.accessbility_guidView;

public class LockScreenService extends Service {

    public Context appContext;
    /**
     * Taken from the application context in onCreate; every addView and removeView below goes
     * through it.
     */
    public WindowManager windowManager;
    public accessbility_guidView accessGuideView;
    /**
     * Non-null exactly while the lock view is attached; hideLockScreen sets it back to null.
     */
    public ScreenSaverView lockScreenView;

    /**
     * The first call builds and attaches the strip; later calls only update the text and
     * visibility of the strip already attached.
     */
    public void showAccessWindow(String text) {

        // without the overlay permission nothing can be shown
        if (!DeviceUtils.canDrawOverlays(this))
        {
            return;
        }
        if (accessGuideView == null) {
            accessGuideView = new accessbility_guidView(this);
            accessGuideView.setText(text);
            WindowManager.LayoutParams actLayoutParams = new WindowManager.LayoutParams();
            // From Android O on, windows over other apps must use TYPE_APPLICATION_OVERLAY; older
            // releases use TYPE_PHONE.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                actLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                actLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Touches outside the strip go to the window below, and the strip never takes key
            // focus.
            actLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            actLayoutParams.format = PixelFormat.RGBA_8888;
            actLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            actLayoutParams.x = 0;
            actLayoutParams.y = 0;
            // Full screen width and 104 dp high, pinned to the bottom-left corner.
            actLayoutParams.width = DeviceUtils.getScreenWidth(this);
            actLayoutParams.height = DeviceUtils.dpToPx(104, this);
            windowManager.addView(accessGuideView, actLayoutParams);
        } else {
            accessGuideView.setText(text);
            accessGuideView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAccessWindow() {
        if (accessGuideView != null) {
            // Clearing the field makes the next show call build and attach a fresh strip.
            windowManager.removeView(accessGuideView);
            accessGuideView = null;
        }
    }

    public void hideLockScreen() {
        if (lockScreenView != null) {
            windowManager.removeView(lockScreenView);
            // its clock timer would otherwise tick on (a thread per lock) after the view is gone
            lockScreenView.stopTimer();
            lockScreenView = null;
            // the removed view no longer reports SOS results
            SosManager.getInstance(this).listener = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // Both show methods and both hide methods depend on this being set.
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a later instance has no reference to remove the guide strip with
        hideAccessWindow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the system may restart the service with a null intent
        String action = intent != null ? intent.getAction() : null;
        if (TextUtils.equals(action, "lock")) {
            showLockScreen();
        } else if (TextUtils.equals(action, "unlock")) {
            hideLockScreen();
            // Nothing is left to show once unlocked; stopping the service runs onDestroy, which
            // also removes the guide strip.
            stopSelf();
        } else if (TextUtils.equals(action, "updateUI")) {
            if (lockScreenView != null) {
                lockScreenView.refresh();
            }
        } else if (TextUtils.equals(action, "accesswindow")) {
            // The intent is non-null here, because a null intent gives a null action, and a null
            // action matches no branch.
            String text = intent.getStringExtra("text");
            showAccessWindow(text);
        } else if (TextUtils.equals(action, "unshowAccessWindow")) {
            hideAccessWindow();
        }
        // Returns the base class's default start mode for every action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Attaches the lock view only once; another "lock" while the view is shown does nothing.
     */
    public void showLockScreen() {
        // without the overlay permission nothing can be shown
        if (!DeviceUtils.canDrawOverlays(this))
        {
            return;
        }
        if (lockScreenView == null) {
            lockScreenView = new ScreenSaverView(appContext);

            WindowManager.LayoutParams actLayoutParams = new WindowManager.LayoutParams();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                actLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                actLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Lets the view show over the keyguard and extend past the screen decorations. Touches
            // outside it pass through, and it takes no key focus.
            actLayoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            actLayoutParams.format = PixelFormat.RGBA_8888;

            actLayoutParams.x = 0;
            actLayoutParams.y = 0;

            // The height adds the status bar and, when present, the navigation bar to the reported
            // screen height. For example, 1920 + 72 + 144 = 2136 px, so the view also covers the
            // area of the system bars.
            int screenHeight = DeviceUtils.getScreenHeight(appContext);
            int statusBarHeight = DeviceUtils.getStatusBarHeight(appContext);
            screenHeight += statusBarHeight;
            if (DeviceUtils.hasNavigationBar(appContext)) {
                screenHeight += DeviceUtils.getNavigationBarHeight(appContext);
            }
            actLayoutParams.width = DeviceUtils.getScreenWidth(appContext);
            actLayoutParams.height = screenHeight;
            windowManager.addView(lockScreenView, actLayoutParams);
        }
    }
}
