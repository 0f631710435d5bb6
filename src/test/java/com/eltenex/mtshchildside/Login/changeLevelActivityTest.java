/*
 * Checks the level screen for guardian levels 1 and 3. ShadowProjectionManager returns a
 * projection for any result, so accepting screen capture counts as granted. rows returns
 * permission titles in list order. At level 1 the list is hidden and the button closes the screen.
 * At level 3 six missing permissions are listed and the button stays disabled. Capture and device
 * admin are then accepted through activity results and call log, camera and overlay are granted,
 * so that a pause and resume leaves only the phone row. After the three phone permissions are
 * granted, the list is empty and hidden and the button is enabled.
 */
package com.eltenex.mtshchildside.Login;

import static android.Manifest.permission.ANSWER_PHONE_CALLS;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CALL_LOG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.View;

import app.launch.UserInfo;

import com.eltenex.mtshchildside.DeviceAdmin.MyDeviceAdminReceiver;
import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The shadow below replaces MediaProjectionManager for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = changeLevelActivityTest.ShadowProjectionManager.class)
public class changeLevelActivityTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The system grants screen capture. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }

    private static List<String> rows(changeLevelActivity screen) {
        return screen.permissionItems.stream().map(item -> item.title).collect(Collectors.toList());
    }

    @Test
    public void levelOneGivesFreedomAndAButtonThatCloses() {
        UserInfo.getInstance(app).guardianLv = 1;
        changeLevelActivity screen = Robolectric.buildActivity(changeLevelActivity.class).setup().get();
        assertTrue(screen.title1.getText().toString().contains("100%的手机使用自由"));
        assertEquals(View.GONE, screen.permissionListView.getVisibility());
        assertTrue(screen.gotoMainButton.isEnabled());
        screen.gotoMainButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void levelThreeListsWhatIsMissingUntilAllIsGranted() {
        UserInfo.getInstance(app).guardianLv = 3;
        ActivityController<changeLevelActivity> controller = Robolectric.buildActivity(changeLevelActivity.class).setup();
        changeLevelActivity screen = controller.get();
        assertEquals(Arrays.asList("获取通话记录", "获取电话权限", "获取捕获屏幕权限", "激活设备管理器", "获取相机权限", "悬浮窗"), rows(screen));
        // The plan list is counted separately from the permission rows.
        assertEquals(4, screen.planAdapter.getCount());
        assertFalse(screen.gotoMainButton.isEnabled());

        // capture and admin rows ask the system; the user accepts
        screen.permissionListView.performItemClick(null, 2, 2);
        IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, capture.requestCode);
        // Position 3 is the device admin row; its intent has to name MyDeviceAdminReceiver.
        screen.permissionListView.performItemClick(null, 3, 3);
        IntentForResult admin = shadowOf(screen).getNextStartedActivityForResult();
        ComponentName receiver = new ComponentName(app, MyDeviceAdminReceiver.class);
        assertEquals(receiver, admin.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The admin is made active before its result is delivered, so a check made on that result
        // sees it active.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        shadowOf(screen).receiveResult(admin.intent, Activity.RESULT_OK, null);
        shadowOf(app).grantPermissions(READ_CALL_LOG, CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // The list is rebuilt on resume, so pause and resume make it re-check what is granted.
        controller.pause().resume();
        // phone permission still missing
        assertEquals(Arrays.asList("获取电话权限"), rows(screen));
        assertFalse(screen.gotoMainButton.isEnabled());

        // All three phone permissions are granted; the phone row stays until they are.
        shadowOf(app).grantPermissions(CALL_PHONE, ANSWER_PHONE_CALLS, PROCESS_OUTGOING_CALLS);
        controller.pause().resume();
        // Nothing is missing, so the list hides and the button enables.
        assertEquals(0, screen.permissionAdapter.getCount());
        assertEquals(View.GONE, screen.permissionListView.getVisibility());
        assertTrue(screen.gotoMainButton.isEnabled());
    }
}
