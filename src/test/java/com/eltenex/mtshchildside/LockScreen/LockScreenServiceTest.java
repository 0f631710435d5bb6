/*
 * Drives LockScreenService the way push messages do. push broadcasts PUSH_MESSAGE to this package
 * and returns the service intent that was started, whose action equals the message. swipe sends
 * down, move and up events, and awaitTip waits for a tip text and checks that the server holds
 * exactly one record of that kind. The main test loads a plan with one installed and one absent
 * free app, locks the screen and checks the window, clock and grid. It then checks the unlock and
 * SOS swipes, the SOS text hidden through updateUI, and the unlock push that tears everything
 * down. The last test shows that without overlay permission no lock view is created.
 */
package com.eltenex.mtshchildside.LockScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import app.plan.PlanManager;
import app.sos.SosManager;

import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push to PushMessageReceiver; returns the intent it sent to LockScreenService. */
    private Intent push(String message) throws Exception {
        app.sendBroadcast(new Intent("com.eltenex.mtshchildside.PUSH_MESSAGE")
                .setPackage(app.getPackageName()).putExtra("message", message));
        StubServer.await(() -> true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(message, intent.getAction());
        return intent;
    }

    private static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Each swipe starts at (400, 400), moves half way and lifts at the full offset, so dx −300
        // ends at x 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 400 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
    }

    private void awaitTip(ScreenSaverView view, String tip, String kind) throws Exception {
        StubServer.await(() -> tip.contentEquals(view.popText.getText()));
        // Exactly one record means a refused request adds nothing to the server's list.
        assertEquals(1, server.parent().getJSONObject("records").getJSONArray(kind).length());
    }

    @Test
    public void lockPushShowsTheLockViewThatRequestsUnlockAndSos() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // One of the two names is not installed, so the grid has to drop it.
        server.merge("{\"plan\": {\"free_apps\": [\"com.android.calculator2\", \"com.example.absent\"]}}");
        PackageInfo calc = new PackageInfo();
        calc.packageName = "com.android.calculator2";
        // The package gets an activity with a MAIN/LAUNCHER filter so that clicking its cell can
        // resolve a launch.
        shadowOf(app.getPackageManager()).installPackage(calc);
        ComponentName launcher = new ComponentName(calc.packageName, calc.packageName + ".Calculator");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        PlanManager.getInstance(app).fetchPlan();
        SosManager.getInstance(app).fetchConfig();
        // Both fetches answer asynchronously; the lock view reads the plan and the SOS status when
        // it is built.
        StubServer.await(() -> PlanManager.getInstance(app).freeApps.size() == 2 && SosManager.getInstance(app).status == 1);

        ServiceController<LockScreenService> controller =
                Robolectric.buildService(LockScreenService.class, push("lock")).create().startCommand(0, 1);
        ScreenSaverView view = controller.get().lockScreenView;
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(view));
        assertTrue(view.timeText.getText().toString().matches("\\d\\d:\\d\\d"));
        // Two free apps minus the absent one leaves one cell.
        assertEquals(1, view.gridView.getAdapter().getCount());
        view.gridView.performItemClick(null, 0, 0);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        // A leftward swipe on the photo button sends an unlock request.
        swipe(view.photoButton, -300, 0);
        awaitTip(view, "发送成功", "unlock");
        Thread.sleep(3100); // past the view's 3 s double-swipe guard
        swipe(view.photoButton, -300, 0);
        // The second request within the limit gets this tip, and the record count stays at one.
        awaitTip(view, "半小时内只能请求一次，再稍后再试", "unlock");
        // An upward swipe on the SOS button sends an SOS.
        swipe(view.sosButton, 0, -300);
        awaitTip(view, "发送成功", "sos");
        assertEquals(View.VISIBLE, view.findViewById(R.id.lockscreen_sostext).getVisibility());
        SosManager.getInstance(app).status = 0;
        // The status is changed locally, and the updateUI command makes the view read it again.
        controller.withIntent(new Intent("updateUI")).startCommand(0, 3);
        assertEquals(View.GONE, view.findViewById(R.id.lockscreen_sostext).getVisibility());

        // This adds the access guide strip, kept here to check later that destroy removes it.
        controller.withIntent(new Intent("accesswindow").putExtra("text", "打开")).startCommand(0, 4);
        View strip = controller.get().accessGuideView;
        controller.withIntent(push("unlock")).startCommand(0, 2);
        // The unlock push removes the lock view from the window, clears its timer and stops the
        // service.
        assertNull(controller.get().lockScreenView);
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(view));
        assertNull(view.timer);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // The strip outlives stopSelf and is removed only when the service is destroyed.
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(strip));
    }

    @Test
    public void withoutOverlayPermissionNothingShows() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays refused, the lock view field stays null.
        assertNull(Robolectric.buildService(LockScreenService.class, push("lock")).create().startCommand(0, 1).get().lockScreenView);
    }
}
