/*
 * Tests SplashActivity's first-run flow. On start an agreement dialog must be showing. Accepting
 * it stores sla=1 in the "popSLA" preferences and requests three permissions; granting all of them
 * starts LoginActivity and finishes the splash. Declining the agreement, or denying any one
 * permission, finishes the splash without setting navigated.
 */
package com.eltenex.mtshchildside.splash;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.eltenex.mtshchildside.Login.LoginActivity;
import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * assertArrayEquals compares element by element, so this order must match the activity's
     * request exactly.
     */
    static final String[] ASKED = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    private SplashActivity startAndAnswerAgreement(int button) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling the main looper lets work posted by the button's handler run before the caller
        // inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void acceptingAgreementAndPermissionsLeadsToLogin() {
        SplashActivity splash = startAndAnswerAgreement(BUTTON_POSITIVE);
        assertEquals(1, splash.getSharedPreferences("popSLA", Context.MODE_PRIVATE).getInt("sla", 0));
        assertArrayEquals(ASKED, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash.getApplication()).grantPermissions(ASKED);
        // Request code 1 with all results 0 (PERMISSION_GRANTED) is the path that must lead to
        // login.
        splash.onRequestPermissionsResult(1, ASKED, new int[]{0, 0, 0});
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningAgreementOrAPermissionCloses() {
        SplashActivity splash = startAndAnswerAgreement(BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(splash.navigated);

        // A fresh activity is built for the second case; its results deny only the second
        // permission (-1 is PERMISSION_DENIED).
        splash = startAndAnswerAgreement(BUTTON_POSITIVE);
        splash.onRequestPermissionsResult(1, ASKED, new int[]{0, -1, 0});
        assertTrue(splash.isFinishing());
        assertFalse(splash.navigated);
    }
}
