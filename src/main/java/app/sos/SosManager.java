/*
 * Keeps the SOS switch and sends help requests through ApiClient. The shared instance reads status
 * from the sos preferences when it is created. fetchConfig replaces and saves status when the
 * server answers code 1 with data. requestHelp sends LocationUtils' last location; each outcome
 * goes to listener when one is set, otherwise to a toast. Failures pass through onError, which
 * supplies a default text.
 */
package app.sos;

import android.content.Context;

import app.net.ApiCallback;
import app.net.ApiClient;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.CommonUtil.LocationUtils;

import org.json.JSONObject;

/**
 * One-key SOS: whether the parent enabled it (status, kept in prefs sos/status) and sending a help
 * request with the last known location. Results go to listener, or a toast when none is set.
 */
public class SosManager {
    private static SosManager instance;
    private Context context;
    public int status;
    public SosListener listener;

    public interface SosListener {
        void onSuccess();

        void onError(String msg);
    }

    private SosManager(Context context) {
        this.context = context.getApplicationContext();
        // status is 0 until a config has been fetched and stored.
        status = this.context.getSharedPreferences("sos", Context.MODE_PRIVATE).getInt("status", 0);
    }

    public static synchronized SosManager getInstance(Context context) {
        if (instance == null) {
            instance = new SosManager(context);
        }
        return instance;
    }

    public void fetchConfig() {
        ApiClient.getInstance(context).fetchSosConfig(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("code") == 1 && data != null) {
                    status = data.optInt("status");
                    // apply writes in the background, but the in-memory status is already updated
                    // for this process.
                    context.getSharedPreferences("sos", Context.MODE_PRIVATE).edit().putInt("status", status).apply();
                }
            }

            @Override
            public void onFailure(Object tag) {
            }
        });
    }

    public void requestHelp() {
        ApiClient.getInstance(context).requestHelp(LocationUtils.getLastLocation(), new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                if (json.optInt("code") == 1) {
                    if (listener != null) {
                        listener.onSuccess();
                    } else {
                        DeviceUtils.showToast("呼救发送成功", context);
                    }
                } else {
                    // Any code other than 1 counts as failure, and the server's msg is passed on.
                    onError(json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object tag) {
                // A network failure carries no server message, so onError falls back to the fixed
                // failure text.
                onError(null);
            }
        });
    }

    private void onError(String msg) {
        // Both null and empty fall back to the fixed failure text, so the listener or toast
        // receives a non-empty message.
        if (msg == null || msg.length() == 0) {
            msg = "呼救发送失败";
        }
        if (listener != null) {
            listener.onError(msg);
        } else {
            DeviceUtils.showToast(msg, context);
        }
    }
}
