/*
 * Checks that the accessibility service reacts to a package listed in the plan's disabled_apps.
 * The plan is put on the stub server and fetched through PlanManager. Window-state events are then
 * passed to the service by hand, and the started activities are read.
 */
package com.eltenex.mtshchildside.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import app.plan.PlanManager;

import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;
import com.eltenex.mtshchildside.lorveRia.DisableActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAccessibilityServiceTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void disabledAppComingToTheFrontShowsTheDisableScreen() throws Exception {
        server.merge("{\"plan\":{\"disabled_apps\":[\"com.example.game\"]}}");
        Application app = RuntimeEnvironment.getApplication();
        PlanManager.getInstance(app).fetchPlan();
        // fetchPlan answers asynchronously, so the main looper is idled until the list is filled,
        // before any event is sent.
        StubServer.await(() -> !PlanManager.getInstance(app).disabledApps.isEmpty());
        AppAccessibilityService service = Robolectric.setupService(AppAccessibilityService.class);

        service.onAccessibilityEvent(window("com.android.calculator2"));
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onAccessibilityEvent(window("com.example.game"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DisableActivity.class.getName(), started.getComponent().getClassName());
        DisableActivity screen = Robolectric.buildActivity(DisableActivity.class, started).setup().get();
        // Clicking disable_iknow must finish the screen and start an intent with CATEGORY_HOME,
        // taking the user to the home screen.
        screen.findViewById(R.id.disable_iknow).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private static AccessibilityEvent window(String packageName) {
        // The event carries just the window-state type and a package name.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }
}
