/*
 * Checks the about screen: the shown version, the three entries that open webViewActivity, and the
 * update check. opens clicks an entry and returns the started intent's title and url joined by a
 * space. updateTip clicks the update row, waits for a new dialog and returns its message. The
 * update check is run three times: with a newer server version, then with version_code 1, then
 * with the server stopped.
 */
package com.eltenex.mtshchildside.AbountUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.util.AppConfig;

import com.eltenex.mtshchildside.StubServer;
import com.eltenex.mtshchildside.webViewActivity.webViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class aboutUsActivityTest {
    @Rule
    public StubServer server = new StubServer();

    private aboutUsActivity activity;

    private String opens(View entry) {
        entry.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(webViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("title") + " " + intent.getStringExtra("url");
    }

    private String updateTip() throws Exception {
        // The dialog is compared by identity, so the wait ends only when the click has produced a
        // different dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.updateLayout.performClick();
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheVersionAndOpensEachEntry() throws Exception {
        activity = Robolectric.buildActivity(aboutUsActivity.class).setup().get();
        assertEquals("1.0.0", activity.versionText.getText().toString());
        assertEquals("官网 " + AppConfig.baseUrl, opens(activity.mainUrlText));
        assertEquals("用户服务协议 " + AppConfig.eulaUrl, opens(activity.slaLayout));
        assertEquals("隐私协议 " + AppConfig.privacyUrl, opens(activity.privacyLayout));

        assertTrue(updateTip().contains("1.1.0"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is handled through the main looper, so it is idled before reading the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the server's update_url with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " " + server.parent().getJSONObject("update").getString("update_url"),
                update.getAction() + " " + update.getDataString());

        // Lowering version_code to 1 makes the next check find no newer version.
        server.merge("{\"update\": {\"version_code\": 1, \"version_name\": \"1.0.0\"}}");
        assertTrue(updateTip().contains("已是最新版本"));
        server.stop();
        // The whole message is compared here, not just a part of it.
        assertEquals("检查更新失败，请稍后重试", updateTip());
    }
}
