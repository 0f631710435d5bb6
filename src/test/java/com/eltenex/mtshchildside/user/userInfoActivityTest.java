/*
 * Checks that the user info screen shows the record fetched from the StubServer. A user with sex 2
 * is merged in, and MyApplication.onCreate is rerun so its fetch hits this server. The test waits
 * until the UserInfo singleton holds the nickname before building the activity. It then checks the
 * nickname, the avatar resource for sex 2, and the list rows flattened into one string.
 */
package com.eltenex.mtshchildside.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.launch.UserInfo;

import com.eltenex.mtshchildside.MyApplication;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class userInfoActivityTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void showsTheUserFromTheServer() throws Exception {
        server.merge("{\"user\": {\"nickname\": \"小红\", \"sex\": 2, \"birthday\": \"2015-06-01\","
                + " \"grade\": \"四年级\", \"guardian_phone\": \"13900001111\"}}");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate(); // its user info fetch, from this server
        StubServer.await(() -> UserInfo.getInstance(app).nickname.equals("小红"));

        userInfoActivity activity = Robolectric.buildActivity(userInfoActivity.class).setup().get();
        assertEquals("小红", activity.nicknameView.getText().toString());
        // sex 2 must select the userinfo_toux_nv drawable, compared by the resource it was created
        // from.
        assertEquals(R.drawable.userinfo_toux_nv, shadowOf(activity.avatarView.getDrawable()).getCreatedFromResId());
        ListAdapter adapter = activity.infoListView.getAdapter();
        StringBuilder rows = new StringBuilder();
        // Row 0 is skipped; a row without a title view is appended as "|", so the expected string
        // shows two groups of rows split by one such row.
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, activity.infoListView);
            TextView title = row.findViewById(R.id.userinfo_item_title);
            TextView value = row.findViewById(R.id.userinfo_item_value);
            rows.append(title == null ? "|" : title.getText() + ":" + value.getText() + ";");
        }
        // The device-name row shows Build.MODEL as Robolectric reports it, so the expected text is
        // built from that value rather than a fixed string.
        assertEquals("性别:女;生日:2015-06-01;年级:四年级;|设备名称:" + Build.MODEL + ";家长手机:13900001111;",
                rows.toString());
    }
}
