/*
 * Runs the app's start-up against server data and then checks the main screen. startUp merges the
 * given JSON into the server, calls MyApplication.onCreate again, and waits until the user is
 * bound and time plans, family phones, SOS status 1 and safe zones have all arrived. BOUND_LEVEL_3
 * opens the outer object without closing it, so callers append more keys and the closing brace.
 * The test then checks the update flag, the safe zones, the start-up tip, the app upload, the
 * opening tab and the family row before and after a push. It finishes by checking that a recreate
 * reuses the pages and that destroy leaves no extra boot receivers.
 */
package com.eltenex.mtshchildside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import app.family.FamilyPhoneManager;
import app.launch.UserInfo;
import app.plan.PlanManager;
import app.safezone.SafeZoneManager;
import app.sos.SosManager;
import update.UpdateChecker;

import com.eltenex.mtshchildside.mypage.mypageFragment;
import com.eltenex.mtshchildside.protectpage.ProtectPageFragment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The outer brace is left open; for example, the test appends ",\"family\":{...}}" to finish
     * it.
     */
    public static final String BOUND_LEVEL_3 = "{\"user\":{\"is_bind\":1,\"guardian_level\":3}";

    @Rule
    public StubServer server = new StubServer();

    /** Plays the parent (a JSON object), then runs the app's start-up against it until all its calls are answered. */
    public static void startUp(StubServer server, String parent) throws Exception {
        server.merge(parent);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // onCreate is called again so that start-up runs with the merged data.
        app.onCreate();
        StubServer.await(() -> UserInfo.getInstance(app).isBind == 1 && !PlanManager.getInstance(app).timePlans.isEmpty()
                && !FamilyPhoneManager.getInstance(app).phoneList.isEmpty() && SosManager.getInstance(app).status == 1
                && !SafeZoneManager.getInstance(app).zones.isEmpty());
    }

    @Test
    public void opensOnMyTabWithTipUploadsAppsAndFamilyPushShowsTheFamilyRow() throws Exception {
        startUp(server, BOUND_LEVEL_3 + ",\"family\":{\"family_number_open_status\":0}}");
        // the start-up above is the app's second start, and the stand-in has a newer version
        StubServer.await(() -> UpdateChecker.getInstance(RuntimeEnvironment.getApplication()).hasNewVersion());
        List<SafeZoneManager.SafeZone> zones = SafeZoneManager.getInstance(RuntimeEnvironment.getApplication()).zones;
        // Two safe zones are expected, the second with a radius of 300.
        assertEquals(2, zones.size());
        assertEquals("学校", zones.get(1).name);
        assertEquals(300, zones.get(1).radius, 0);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Boot receivers are counted before the activity starts so the end can check that none was
        // left registered.
        int bootReceivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling runs the posted start-up work, such as showing the tip.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTipController().isShowing);
        StubServer.await(() -> activity.getSharedPreferences("uploadInstallApps", 0).getInt("isUpload", 0) == 1);
        // The app list is uploaded exactly once, and the upload includes this app's own entry.
        assertEquals(1, server.parent().getJSONObject("records").getJSONArray("apps").length());
        assertTrue(server.parent().getJSONObject("records").toString().contains("{\"name\":\"MTSH守护\""));
        // Tab 2 is the my tab, which is where the screen opens.
        assertEquals(2, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.my_tabBar).isSelected());
        View protectTab = activity.findViewById(R.id.shouhu_tabBar);
        assertEquals(View.VISIBLE, protectTab.getVisibility());
        protectTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View familyRow = activity.findViewById(R.id.protectpage_qinqinghaoma);
        // With family_number_open_status 0 the row is hidden.
        assertEquals(View.GONE, familyRow.getVisibility());

        // The server is changed before the push so that the refetch the push triggers sees status
        // 1.
        server.merge("{\"family\":{\"family_number_open_status\":1}}");
        activity.sendBroadcast(new Intent("com.eltenex.mtshchildside.PUSH_MESSAGE").putExtra("message", "family_number"));
        StubServer.await(() -> familyRow.getVisibility() == View.VISIBLE);

        controller.recreate(); // e.g. turned: the restored pages are reused
        int pages = 0;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            // Only the two page types are counted, so other fragments do not affect the total of
            // 2.
            pages += page instanceof mypageFragment || page instanceof ProtectPageFragment ? 1 : 0;
        }
        assertEquals(2, pages);
        controller.destroy();
        // The count must match the one taken before the activity was created.
        assertEquals(bootReceivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).size());
    }
}
