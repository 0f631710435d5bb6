/*
 * Tests mypageFragment inside MainActivity: the menu's row texts, the screens and extras its rows
 * start, the script the web view runs once loaded, and the sync row's progress dialog and toasts
 * against the stub server. click() finds a row by title, clicks it and returns the started screen,
 * url and isJs as one string, keeping the intent in started.
 */
package com.eltenex.mtshchildside.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.net.ApiClient;
import app.util.AppConfig;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;
import com.eltenex.mtshchildside.webViewActivity.webViewActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class mypageFragmentTest {
    @Rule
    public StubServer server = new StubServer();

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private mypageFragment page;
    private Intent started;

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Assumes mypageFragment is the first fragment the activity adds.
        page = (mypageFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Clicks the row of that title (header at 0): the screen, url and isJs it opens. */
    private String click(String title) {
        for (int i = 0; i < page.menuItems.size(); i++) {
            // Menu item i sits at list position i + 1 because of the header; an unknown title
            // clicks nothing.
            if (page.menuItems.get(i).title.equals(title)) shadowOf(page.listView).performItemClick(i + 1);
        }
        Intent in = started = shadowOf(main).getNextStartedActivity();
        // Strips the package from the class name; a missing url prints null and a missing isJs
        // prints 0.
        return in == null ? null : in.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                + in.getStringExtra("url") + " " + in.getIntExtra("isJs", 0);
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Seeds ScreenUse for today with one screen-on session of 300000 ms, which is 5 minutes,
        // the figure the first row's description must show.
        long day = DeviceUtils.getTodayYearMonthDay();
        RuntimeEnvironment.getApplication().getSharedPreferences("ScreenUse", 0).edit().putInt("screenOn_" + day, 1)
                .putLong("screenOn_lastTime_1_" + day, 0).putLong("screenDuration_1_" + day, 300000).commit();
        open();
        assertEquals("今日已用5分钟", page.menuItems.get(0).description);
        View row = page.menuAdapter.getView(0, null, page.listView);
        page.menuAdapter.getView(1, row, page.listView); // reused for 个人信息, which has no description
        // A view reused for a row without a description must be cleared, not keep the previous
        // row's text.
        assertEquals("", ((TextView) row.findViewById(R.id.listview_item_des)).getText().toString());
        assertEquals("webViewActivity " + AppConfig.usageUrl + " 1", click("使用统计"));
        webViewActivity web = Robolectric.buildActivity(webViewActivity.class, started).setup().get();
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals(AppConfig.usageUrl, shadow.getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so progress 100 is reported through the chrome
        // client by hand; the script run after it must carry the device id.
        shadow.getWebChromeClient().onProgressChanged(web.webView, 100); // the page has loaded
        assertTrue(shadow.getLastEvaluatedJavascript().contains(ApiClient.getInstance(main).getDeviceId()));

        assertEquals("webViewActivity " + AppConfig.qaUrl + " 0", click("帮助反馈"));
        assertEquals("userInfoActivity null 0", click("个人信息"));
        assertEquals("aboutUsActivity null 0", click("关于我们"));
    }

    @Test
    public void syncSendsTodaysUsageOrSaysItFailed() throws Exception {
        open();
        // One daily usage record, 300000 ms in front for one package, is what the sync must send.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) main.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.video").setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                .setTotalTimeInForeground(300000).build());
        click("同步数据");
        Dialog dialog = ShadowDialog.getLatestDialog(); // the progress dialog
        assertTrue(dialog.isShowing());
        StubServer.await(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The server keeps each sync under records.sync; its first usage row must hold the package
        // and the foreground time.
        JSONObject app = server.parent().getJSONObject("records").getJSONArray("sync").getJSONObject(0)
                .getJSONArray("usage").getJSONObject(0);
        assertEquals("com.example.video 300000", app.getString("package_name") + " " + app.getLong("used_time"));

        // With the server stopped the call fails, which must show the failure toast and still
        // close the dialog.
        server.stop();
        click("同步数据");
        StubServer.await(() -> "同步失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());

        int toasts = ShadowToast.shownToastCount();
        click("同步数据");
        controller.destroy(); // left before the answer
        // A new toast must still appear after the activity is destroyed, so the answer is handled
        // without a live screen.
        StubServer.await(() -> ShadowToast.shownToastCount() > toasts);
    }
}
