package update;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.ApiClient;

/**
 * The newest version of this app and the parent app's download addresses, from the server's
 * update call.
 */
public class UpdateChecker {
    private static UpdateChecker instance;

    private final Context context;

    public int versionCode;
    public String versionName = "";
    public String description = "";
    /** Where this app's newest version is got. */
    public String updateUrl = "";
    /** The parent app's download address and its QR image. */
    public String downloadUrl = "";
    public String downloadCodeUrl = "";
    /** The last check got no answer from the server. */
    public boolean checkFailed;

    private UpdateChecker(Context context) {
        this.context = context;
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context.getApplicationContext());
        }
        return instance;
    }

    public void checkUpdate() {
        checkUpdate(null);
    }

    /** done (may be null) runs on the main thread once the answer or the failure is in. */
    public void checkUpdate(final Runnable done) {
        ApiClient.getInstance(context).checkUpdate(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                checkFailed = json.optInt("code") != 1 || data == null;
                if (!checkFailed) {
                    versionCode = data.optInt("version_code");
                    versionName = data.optString("version_name");
                    description = data.optString("description");
                    updateUrl = data.optString("update_url");
                    downloadUrl = data.optString("download_url");
                    downloadCodeUrl = data.optString("download_code_url");
                }
                if (done != null) done.run();
            }

            @Override
            public void onFailure(Object tag) {
                checkFailed = true;
                if (done != null) done.run();
            }
        });
    }

    /** The server's version is newer than the installed one. */
    @SuppressWarnings("deprecation")
    public boolean hasNewVersion() {
        try {
            return versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
