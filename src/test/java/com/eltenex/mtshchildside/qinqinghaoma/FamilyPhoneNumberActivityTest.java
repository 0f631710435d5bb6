/*
 * Drives the family-contact screen end to end against the StubServer rule, using the app-wide
 * FamilyPhoneManager singleton. The family settings are fetched first, and the test waits until
 * the open status reads 1 before it builds MainActivity. The activity is then opened from
 * MainActivity's tile, and the test waits for three contacts and checks that touches on the
 * control expand and collapse the arc menu. Dial confirmations must start ACTION_CALL only on the
 * positive button. Finally a merged contact with no name must render an empty label.
 */
package com.eltenex.mtshchildside.qinqinghaoma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.family.FamilyPhoneManager;

import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FamilyPhoneNumberActivityTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Answers the dial confirmation; returns the number called, or null. */
    private String answer(int button) {
        // The latest dialog is the confirmation opened by the preceding list or menu click; idling
        // the main looper lets its click handler run so any started activity gets recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        // No started activity means the dialog dialed nothing, which is the expected result of the
        // negative button.
        if (call == null) return null;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data URI comes back as text, for example "tel:13800138000".
        return call.getData().toString();
    }

    /**
     * Synthesizes a full tap at point (1,1): ACTION_DOWN, then ACTION_UP 50 ms later, so
     * touch-handling code sees a whole gesture.
     */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void familyScreenListsTheContactsAndCallsTheConfirmedOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The null argument means no callback; completion is detected by polling the singleton's
        // familyNumberOpenStatus instead.
        FamilyPhoneManager.getInstance(app).fetchFromServer(null);
        StubServer.await(() -> FamilyPhoneManager.getInstance(app).familyNumberOpenStatus == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("selected", 1)).setup().get();
        // Clicking the tile must start FamilyPhoneNumberActivity, and the captured intent is
        // reused to build that activity.
        main.findViewById(R.id.protectpage_qinqinghaoma).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyPhoneNumberActivity.class.getName(), open.getComponent().getClassName());

        FamilyPhoneNumberActivity activity = Robolectric.buildActivity(FamilyPhoneNumberActivity.class, open).setup().get();
        // The contact list fills asynchronously, so the adapter is polled until it holds all three
        // stub contacts.
        StubServer.await(() -> activity.phoneListView.getAdapter().getCount() == 3);
        shadowOf(app).clearNextStartedActivities(); // the app's own permission reminder
        assertEquals("奶奶", activity.contacts.get(2).name);
        assertEquals(View.VISIBLE, activity.arcMenu.getVisibility());
        // The arc menu holds one child per contact, three here.
        assertEquals(3, activity.arcMenu.itemLayout.getChildCount());

        View control = activity.findViewById(R.id.control_layout);
        View item = activity.arcMenu.itemLayout.getChildAt(1);
        // The first touch expands the menu and makes item 1 visible; the second touch collapses it
        // again.
        touch(control);
        assertEquals(View.VISIBLE, item.getVisibility());
        touch(control);
        assertFalse(activity.arcMenu.itemLayout.isExpanded());

        activity.phoneListView.performItemClick(null, 0, 0);
        // The same row is clicked twice: cancelling dials nothing, and confirming dials
        // 13800138000.
        assertNull(answer(DialogInterface.BUTTON_NEGATIVE));
        activity.phoneListView.performItemClick(null, 0, 0);
        assertEquals("tel:13800138000", answer(DialogInterface.BUTTON_POSITIVE));
        // The menu is re-expanded so that item 1 can be clicked; it dials 13900139000.
        touch(control);
        item.performClick();
        assertEquals("tel:13900139000", answer(DialogInterface.BUTTON_POSITIVE));

        // The merged family list replaces the three contacts with one entry, so after the reload
        // the adapter count drops to 1.
        server.merge("{\"family\": {\"family_number_list\": [{\"phone_number\": \"13600136000\"}]}}"); // no name
        activity.loadContacts();
        StubServer.await(() -> activity.phoneListView.getAdapter().getCount() == 1);
        View row = activity.phoneListView.getAdapter().getView(0, null, activity.phoneListView);
        assertEquals("", ((TextView) row.findViewById(R.id.familylistview_item_imageText)).getText().toString());
    }
}
