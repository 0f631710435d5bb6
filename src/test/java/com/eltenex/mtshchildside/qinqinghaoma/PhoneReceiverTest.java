/*
 * Checks PhoneReceiver's harassment interception by replacing TelecomManager.endCall with a shadow
 * that counts calls. Each delivery resets the counter, broadcasts an intent, waits on the
 * StubServer, and returns how many calls were ended. With interception fetched as 1, an unknown
 * incoming number and an unknown outgoing number are each ended once. A family number and a
 * numberless broadcast are left alone. After the server flips interception to 0 and the settings
 * are refetched, the unknown number rings through.
 */
package com.eltenex.mtshchildside.qinqinghaoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import app.family.FamilyPhoneManager;

import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneReceiverTest.CountingTelecomManager.class)
public class PhoneReceiverTest {
    /** Counts the calls ended through TelecomManager.endCall. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the test can read a count that Robolectric's shadow instances write; it
         * persists across deliveries and is reset in deliver.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            // Reports the call as ended without touching any real telephony.
            return true;
        }
    }

    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the call broadcast to PhoneReceiver; returns the calls ended. */
    private int deliver(Intent intent) throws Exception {
        // Zeroing before each broadcast makes the returned count belong to this delivery alone.
        CountingTelecomManager.ended = 0;
        app.sendBroadcast(intent);
        // The condition is already true, so the count is read as soon as await returns.
        StubServer.await(() -> true);
        return CountingTelecomManager.ended;
    }

    private int ring(String number) throws Exception {
        // The shadow's call state is set to ringing with the same number the broadcast carries,
        // keeping both views of the call consistent.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        return deliver(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private void fetch(int intercept) throws Exception {
        FamilyPhoneManager.getInstance(app).fetchFromServer(null);
        // Polls until the singleton's intercept status equals the expected value, 1 or 0, so each
        // test step runs against fresh settings.
        StubServer.await(() -> FamilyPhoneManager.getInstance(app).interceptHarassmentOpenStatus == intercept);
    }

    @Test
    public void interceptionEndsCallsFromUnknownNumbersOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE);
        fetch(1);
        assertEquals(1, ring("13511112222"));
        // 13900139000 is a number the family screen's menu dials in FamilyPhoneNumberActivityTest,
        // and its call is not ended.
        assertEquals(0, ring("13900139000"));
        assertEquals(0, ring(null)); // the numberless twin of a family call's broadcast
        assertEquals(1, deliver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "13511112222")));

        // Only the intercept flag is changed in the stub data; the refetch below must observe 0
        // before ringing again.
        server.merge("{\"family\": {\"intercept_harassment_open_status\": 0}}");
        fetch(0);
        assertEquals(0, ring("13511112222"));
    }
}
