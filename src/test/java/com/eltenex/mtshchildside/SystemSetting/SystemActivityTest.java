/*
 * Tests the system settings screen, opened from its own launcher entry. Rows of the main list in
 * systemFragment lead to sub-pages whose rows start platform settings screens. rows() clicks a
 * main row, clicks each row of the sub-page shown, collects the started intents and goes back,
 * while mainSwitch reads the switch in a main row. One test covers row targets, unresolvable
 * targets and recreation; the other covers the torch and Bluetooth switches against Robolectric's
 * camera and adapter shadows.
 */
package com.eltenex.mtshchildside.SystemSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.eltenex.mtshchildside.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SystemActivity> controller;
    private SystemActivity activity;

    /**
     * SystemActivity is set up only if the package manager lists it as a launcher activity with
     * the expected label; otherwise controller and activity stay null.
     */
    private void openFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(SystemActivity.class.getName())) {
                assertEquals("系统设置", info.loadLabel(app.getPackageManager()).toString());
                launcher.setClassName(app, info.activityInfo.name);
                controller = Robolectric.buildActivity(SystemActivity.class, launcher).setup();
                activity = controller.get();
            }
        }
    }

    private CompoundButton mainSwitch(int row) {
        // Idling first lets the list lay out; getChildAt indexes attached rows, so the row must be
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.systemFragment.listView.getChildAt(row).findViewById(R.id.setting_item_switch);
    }

    /** Opens a main row's page, clicks its rows, then its back bar: what the rows started. */
    private String rows(int mainRow, int listId) {
        shadowOf(activity.systemFragment.listView).performItemClick(mainRow);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.systemFragment.isHidden());
        Fragment page = null;
        // Keeps the last visible fragment in the manager's order, which is the opened sub-page
        // while the main page is hidden.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) page = f.isVisible() ? f : page;
        ListView list = page.getView().findViewById(listId);
        StringBuilder started = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            shadowOf(list).performItemClick(i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Explicit intents contribute their class name, implicit ones their action.
            started.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())
                    .append(' ');
        }
        page.getView().findViewById(R.id.relayout_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isHidden() && activity.systemFragment.isVisible());
        // The regex drops each token up to its last dot or dollar sign:
        // android.settings.WIFI_SETTINGS becomes WIFI_SETTINGS, and a nested class Outer$Inner
        // becomes Inner.
        return started.toString().replaceAll("[\\w.]*[.$]", "").trim();
    }

    @Test
    public void opensFromItsLauncherEntryAndEachRowStartsItsSettings() {
        openFromLauncher();
        assertEquals("DATA_ROAMING_SETTINGS WIFI_SETTINGS TetherSettingsActivity BLUETOOTH_SETTINGS",
                rows(2, R.id.networksetting_listview));
        assertEquals("SOUND_SETTINGS DISPLAY_SETTINGS CallFeaturesSetting LanguageSettings",
                rows(3, R.id.personsetting_listview));
        assertEquals("DEVICE_INFO_SETTINGS", rows(4, R.id.syssetting_listview));

        shadowOf(app).checkActivities(true); // a phone whose settings lack the named screens
        // These positions match the explicit class names in the lists above
        // (TetherSettingsActivity; CallFeaturesSetting, LanguageSettings). With checking on,
        // starting one that no activity matches throws, so the test passes only if the fragments
        // handle that and start nothing.
        activity.wifiFragment.onItemClick(null, null, 2, 2);
        activity.personFragment.onItemClick(null, null, 2, 2);
        activity.personFragment.onItemClick(null, null, 3, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.recreate(); // e.g. turned: the restored pages are reused
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Four fragments means the main page and three sub-pages, restored once and not added
        // again.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.systemFragment.isVisible() && activity.wifiFragment.isHidden());
    }

    @Test
    public void torchAndBluetoothSwitches() throws Exception {
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with id 0 gives the torch switch a camera to use, and the adapter starts
        // enabled, so the Bluetooth switch should start checked.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        openFromLauncher();

        // Row 0 is the torch and row 1 is Bluetooth; two clicks turn each one over and back.
        mainSwitch(0).performClick();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        mainSwitch(0).performClick();
        assertFalse(shadowOf(camera).getTorchMode("0"));

        assertTrue(mainSwitch(1).isChecked());
        mainSwitch(1).performClick();
        assertFalse(bluetooth.isEnabled());
        mainSwitch(1).performClick();
        assertTrue(bluetooth.isEnabled());

        // turned off elsewhere: followed when the main page shows again
        shadowOf(bluetooth).setEnabled(false);
        // Opening and leaving a sub-page hides the main page and then shows it again; the result
        // is ignored.
        rows(4, R.id.syssetting_listview);
        assertFalse(mainSwitch(1).isChecked());
    }
}
