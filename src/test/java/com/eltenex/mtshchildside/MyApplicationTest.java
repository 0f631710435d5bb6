/*
 * Checks what the app opens after the parent side changes the bind state or guardian level. Each
 * test merges JSON into the stub server's state, refetches user info into UserInfo, then cycles
 * MainActivity through pause, stop, restart and resume and reads the activity it started. A merge
 * alone changes only the server; the app sees it only after refetchUserInfo, which the level test
 * relies on.
 */
package com.eltenex.mtshchildside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.launch.UserInfo;
import app.net.ApiCallback;
import app.net.ApiClient;

import com.eltenex.mtshchildside.Login.LoginActivity;
import com.eltenex.mtshchildside.Login.OpenPermissionActivity;
import com.eltenex.mtshchildside.Login.changeLevelActivity;
import com.eltenex.mtshchildside.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** As MyApplication.onCreate does. */
    private void refetchUserInfo() throws Exception {
        // A one-element array lets the anonymous callback set a flag the method can read; await
        // idles the main looper between checks so the answer can be delivered.
        boolean[] done = new boolean[1];
        ApiClient.getInstance(app).fetchUserInfo(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                UserInfo.getInstance(app).updateFromResponse(json);
                done[0] = true;
            }

            // A failure leaves the flag false, so await gives up after 200 rounds of 50 ms, about
            // 10 s, with an AssertionError rather than hanging.
            @Override
            public void onFailure(Object tag) {
            }
        });
        StubServer.await(() -> done[0]);
    }

    /** Main screen shown before user info (no level yet) comes: bound, level 3. */
    private ActivityController<MainActivity> boundAndInFront() throws Exception {
        // MainActivity is set up before the bind flag is merged and fetched, so it starts without
        // a level.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        server.merge("{\"user\":{\"is_bind\":1}}");
        refetchUserInfo();
        return main;
    }

    private Intent last;

    /** All activities stopped, then one started: what the app opens. */
    private String backAndForth(ActivityController<MainActivity> main) {
        // getNextStartedActivity takes the oldest intent not yet read, so each call sees only what
        // was started since the previous read; null means nothing was started.
        main.pause().stop().restart().resume();
        last = shadowOf(app).getNextStartedActivity();
        return last == null ? null : last.getComponent().getClassName();
    }

    @Test
    public void unbindByTheParentRestartsAtTheSplash() throws Exception {
        ActivityController<MainActivity> main = boundAndInFront();
        server.merge("{\"user\":{\"is_bind\":0}}");
        refetchUserInfo();
        // Once the refetch brings is_bind 0, coming back must start SplashActivity with
        // isAppHuanxing 1; the default of 0 makes a missing extra fail the check.
        assertEquals(SplashActivity.class.getName(), backAndForth(main));
        Intent restart = last;
        assertEquals(1, last.getIntExtra("isAppHuanxing", 0));
        assertNotEquals(SplashActivity.class.getName(), backAndForth(main)); // once only

        // agreement and permissions given before: on to the login
        app.getSharedPreferences("popSLA", 0).edit().putInt("sla", 1).commit();
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unboundPhoneStaysOnTheBindScreen() throws Exception {
        refetchUserInfo(); // the stand-in's phone is not bound, its answer carries a level
        // The login screen goes through a full pause-to-resume cycle, and asserting nothing
        // started means the app leaves it in front.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void levelChangedByTheParentOpensTheLevelScreenOnceRefetched() throws Exception {
        ActivityController<MainActivity> main = boundAndInFront();
        server.merge("{\"user\":{\"guardian_level\":1}}");
        // not refetched: same level, missing permissions asked for
        assertEquals(OpenPermissionActivity.class.getName(), backAndForth(main));
        // The first cycle already consumed the permission screen's intent; after this refetch
        // UserInfo holds guardianLv 1, unlike the level 3 fetched in boundAndInFront, so the next
        // cycle opens changeLevelActivity.
        refetchUserInfo();
        assertEquals(changeLevelActivity.class.getName(), backAndForth(main));
        assertEquals(1, UserInfo.getInstance(app).guardianLv);
    }
}
