/*
 * Checks that a boot broadcast keeps the day's step count and opens SplashActivity. The helper
 * writes 5000 counted steps and an offset for today's date into StepsInfo, sends
 * ACTION_BOOT_COMPLETED and idles the main looper so the receiver runs. It then opens MainActivity
 * on tab 1 and returns the protect page's step text. With an offset of 1000 the page shows 5000 −
 * 1000 = 4000 steps. A counter reading of 100 after the boot then brings it to 4000 + 100 = 4100.
 */
package com.eltenex.mtshchildside.AutoStart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;
import com.eltenex.mtshchildside.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {
    @Rule
    public StubServer server = new StubServer();

    /** 5000 steps counted and the offset for today, a boot, then the protect page's steps. */
    private TextView bootThenProtectPageSteps(int offset) {
        Application app = RuntimeEnvironment.getApplication();
        // The file and key names must match the ones the step code reads.
        SharedPreferences.Editor steps = app.getSharedPreferences("StepsInfo", Context.MODE_PRIVATE).edit().putInt("currentStep", 5000);
        // The offset key carries today's date, so it applies to today; commit writes it before the
        // broadcast is sent.
        steps.putInt("offsetkey_" + DeviceUtils.getTodayYearMonthDay(), offset).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only handled once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver must start SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("selected", 1)).setup().get();
        return main.findViewById(R.id.protectpage_todayStep);
    }

    @Test
    public void bootKeepsTodaysStepsAndStartsTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and a step counter sensor let the page register a listener, which the
        // sensor event at the end needs.
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepSensor);
        TextView steps = bootThenProtectPageSteps(1000);
        // 5000 stored minus the 1000 offset.
        assertEquals("4000步", steps.getText().toString());
        // the step counter starts again from 0 after the boot
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, new float[]{100}).build());
        // The post-boot reading of 100 is added to the 4000 already shown.
        assertEquals("4100步", steps.getText().toString());
    }
}
