/*
 * Follows the bind screen through three codes. An empty code is refused with a toast before any
 * call is made. A wrong code leaves the user unbound and the screen open. The right code finishes
 * the screen, after which the check covers the server's bind state and recorded device id, the
 * local UserInfo and protect_message values, and the next screen.
 */
package com.eltenex.mtshchildside.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.launch.UserInfo;
import app.net.ApiClient;

import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void emptyAndWrongCodesAreRefusedTheRightOneBindsAndLeadsOn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View bind = login.findViewById(R.id.login_bind);
        bind.performClick();
        assertEquals("请输入绑定码", ShadowToast.getTextOfLatestToast());

        login.codeEdit.setText("000000");
        bind.performClick();
        // The bind call answers asynchronously, so the wait is on the toast.
        StubServer.await(() -> "绑定码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, UserInfo.getInstance(login).isBind);
        assertFalse(login.isFinishing());

        login.codeEdit.setText("123456");
        bind.performClick();
        // The wait ends when the right code closes the screen.
        StubServer.await(login::isFinishing);
        assertEquals(1, server.parent().getJSONObject("user").getInt("is_bind"));
        assertEquals(ApiClient.getInstance(login).getDeviceId(),
                server.parent().getJSONObject("records").getJSONArray("bind").getJSONObject(0).getString("device_id"));
        assertEquals(1, UserInfo.getInstance(login).isBind);
        SharedPreferences sp = login.getSharedPreferences("protect_message", Context.MODE_PRIVATE);
        assertEquals(1, sp.getInt("bindstate", 0));
        // The default of −1 makes a missing level fail instead of matching.
        assertEquals(3, sp.getInt("level", -1));
        // nothing granted yet: on to the accessibility screen, as SplashActivity would go
        assertEquals(OpenAccessibilityActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
