/*
 * Tests ProtectPageFragment in MainActivity: today's screen-on time, the step count, and each
 * tab's app plans fetched from the stub server. A step counter and the ACTIVITY_RECOGNITION grant
 * are set up, and the server is seeded through MainActivityTest.startUp, before MainActivity
 * starts. Screen broadcasts then reach OnePixelService, which the activity started. Tab switches
 * are clicks on planTextViews, and each answer is awaited on the main looper.
 */
package com.eltenex.mtshchildside.protectpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.MainActivityTest;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.Service.OnePixelService;
import com.eltenex.mtshchildside.StubServer;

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
public class ProtectPageFragmentTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void showsTheChildsDayAndThePlansOfEachTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepSensor);
        // week_days 0 to 6 make the 3600 s plan apply on any day; 3600 s is the 1 hour 0 minutes
        // in the plan text checked later.
        MainActivityTest.startUp(server, MainActivityTest.BOUND_LEVEL_3
                + ",\"plan\":{\"time_plans\":[{\"week_days\":[0,1,2,3,4,5,6],\"duration\":3600}]},\"home\":{\"2\":{}}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // screen sessions: one kept on since before midnight, then a short one
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The service is created from the intent MainActivity started, before the screen
        // broadcasts are sent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnePixelService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(OnePixelService.class, service).create();
        // before and after bracket the broadcasts. The time must equal either span from midnight,
        // e.g. about 9 hours 30 minutes at 9:30, so a minute rolling over during the test does not
        // fail it.
        long before = System.currentTimeMillis();
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.shouhu_tabBar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProtectPageFragment page = activity.getProtectPageFragment();
        long after = System.currentTimeMillis(), midnight = DeviceUtils.getTodayMillisAtHour(0);
        String screenTime = page.todayScreenUseText.getText().toString();
        assertTrue(screenTime, screenTime.equals(DeviceUtils.formatDuration(before - midnight))
                || screenTime.equals(DeviceUtils.formatDuration(after - midnight)));
        assertEquals("小明", page.nicknameView.getText().toString());

        assertEquals("0步", page.todayStepText.getText().toString());
        // The counter reports a running total; the first reading, 10500, sets the base, so 10700
        // shows 10700 − 10500 = 200 steps.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, new float[]{10500}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, new float[]{10700}).build());
        assertEquals("200步", page.todayStepText.getText().toString());

        StubServer.await(() -> page.appPlanListView.getVisibility() == View.VISIBLE);
        assertEquals("视频,浏览器", rows(page));
        page.firstAppPlans.get(0).usedMillis = 900000; // half of its 30 minutes
        View row = page.appPlanAdapter.getView(0, null, page.appPlanListView);
        // 900000 of 1800000 ms, that is 15 of 30 minutes, gives progress 50.
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.lorveria_listview_item_progress)).getProgress());
        assertEquals("全天可用1小时0分钟,剩余可用1小时0分钟", page.todayPlanDesc.getText().toString());
        // Tab 1 has no data, so the list goes and both no-data layouts show.
        page.planTextViews[1].performClick();
        StubServer.await(() -> page.todayPlanNoDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.appPlanListView.getVisibility());
        assertEquals(View.VISIBLE, page.appPlanNoDataLayout.getVisibility());
        page.planTextViews[2].performClick();
        StubServer.await(() -> page.appPlanListView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.appPlanNoDataLayout.getVisibility());
        assertEquals("游戏", rows(page));

        page.planTextViews[0].performClick(); // left before its answer
        // Tab 1 is clicked before tab 0's answer arrives; its list must stay empty, so tab 0's
        // late answer is not applied to it.
        page.planTextViews[1].performClick();
        StubServer.await(() -> page.todayPlanNoDataLayout.getVisibility() == View.VISIBLE);
        assertTrue(page.secondAppPlans.isEmpty());
        server.merge("{\"home\": {\"1\": {\"app_plan\": [{\"name\": \"相机\", \"available_duration\": 600}]}}}"); // no times
        page.planTextViews[0].performClick();
        // await retries rows() until the newly merged entry is listed, so a plan with only a name
        // and a duration still gets a row.
        StubServer.await(() -> "相机".equals(rows(page)));
    }

    /**
     * Builds each row through the adapter rather than reading laid-out children, and joins the app
     * names with commas.
     */
    private static String rows(ProtectPageFragment page) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < page.appPlanAdapter.getCount(); i++) {
            View row = page.appPlanAdapter.getView(i, null, page.appPlanListView);
            names.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.lorveria_listview_item1_appname)).getText());
        }
        return names.toString();
    }
}
