package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltenex.mtshchildside.StubServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public StubServer server = new StubServer();

    private final JSONObject[] answer = new JSONObject[1];
    private final boolean[] failed = new boolean[1];
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onSuccess(Object tag, JSONObject json) {
            answer[0] = json;
        }

        @Override
        public void onFailure(Object tag) {
            failed[0] = true;
        }
    };

    private ApiClient client() {
        return ApiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bindWithTheParentsCodeMarksThePhoneBound() throws Exception {
        client().bind("000000", callback);
        StubServer.await(() -> answer[0] != null);
        assertEquals(0, answer[0].getInt("code"));
        assertEquals(0, server.parent().getJSONObject("user").getInt("is_bind"));

        answer[0] = null;
        client().bind("123456", callback);
        StubServer.await(() -> answer[0] != null);
        assertEquals(1, answer[0].getInt("code"));
        JSONObject parent = server.parent();
        assertEquals(1, parent.getJSONObject("user").getInt("is_bind"));
        assertEquals(client().getDeviceId(), parent.getJSONObject("records").getJSONArray("bind")
                .getJSONObject(0).getString("device_id"));
    }

    @Test
    public void unlockRequestReachesTheParent() throws Exception {
        client().applyUnlock(callback);
        StubServer.await(() -> answer[0] != null);
        assertEquals(1, server.parent().getJSONObject("records").getJSONArray("unlock").length());
    }

    @Test
    public void stoppedServerGivesFailure() throws Exception {
        server.stop();
        client().fetchUserInfo(callback);
        StubServer.await(() -> failed[0]);
        assertNull(answer[0]);
    }
}
