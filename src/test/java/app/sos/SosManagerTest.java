/*
 * Exercises the two SOS entry points against the StubServer rule, which answers the app's calls
 * and records what they send under records in server.parent(). main opens MainActivity on a chosen
 * tab, and fetchStatus runs SosManager.fetchConfig and then waits for the expected status. The
 * first test simulates a GPS fix, sends an SOS from the protect page row and checks that the
 * coordinates reach the server. It then stops the server and sends from the my page row, expecting
 * the failure toast. The second test turns SOS off on the server and checks that both rows
 * disappear.
 */
package app.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import app.launch.UserInfo;

import com.eltenex.mtshchildside.CommonUtil.LocationUtils;
import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.StubServer;
import com.eltenex.mtshchildside.mypage.mypageFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosManagerTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity main(int tab) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("selected", tab)).setup().get();
    }

    /** Clicks the my page's SOS row (guardian level 1); false when it is not listed. */
    private boolean clickMyPageSos() {
        // The level is set before the activity is built so that the my page menu is built for it.
        UserInfo.getInstance(app).guardianLv = 1;
        for (Fragment f : main(2).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof mypageFragment)) continue;
            mypageFragment page = (mypageFragment) f;
            for (int i = 0; i < page.menuItems.size(); i++) {
                if (page.menuItems.get(i).title.equals("一键呼救")) {
                    // ListView positions count header views, so the menu index is shifted by their
                    // number; the index itself is passed as the id.
                    page.listView.performItemClick(null, i + page.listView.getHeaderViewsCount(), i);
                    return true;
                }
            }
        }
        return false;
    }

    private void fetchStatus(int expected) throws Exception {
        SosManager.getInstance(app).fetchConfig();
        // fetchConfig answers asynchronously, so the status is polled rather than read at once.
        StubServer.await(() -> SosManager.getInstance(app).status == expected);
    }

    @Test
    public void sosRowsSendTheLastLocationAndToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationUtils.initLocation(app);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // The status must be 1 before the protect page opens, or the row is not visible.
        fetchStatus(1);

        View row = main(1).findViewById(R.id.protectpage_yijianhujiu);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        StubServer.await(() -> "呼救发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Element 0 is the single SOS the click sent; the coordinates must match the simulated fix
        // within 1e-6.
        JSONObject sos = server.parent().getJSONObject("records").getJSONArray("sos").getJSONObject(0);
        assertEquals(39.9, sos.getDouble("latitude"), 1e-6);
        assertEquals(116.4, sos.getDouble("longitude"), 1e-6);

        // With the server down the same request fails, so the toast text changes.
        server.stop();
        assertTrue(clickMyPageSos());
        StubServer.await(() -> "呼救发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sosOffHidesTheRows() throws Exception {
        fetchStatus(1);
        // The merge only changes the server's answer; the second fetch is what brings status 0
        // into SosManager.
        server.merge("{\"sos\": {\"status\": 0}}");
        fetchStatus(0);
        assertEquals(View.GONE, main(1).findViewById(R.id.protectpage_yijianhujiu).getVisibility());
        // The helper returns false when no row with that title is listed.
        assertFalse(clickMyPageSos());
    }
}
