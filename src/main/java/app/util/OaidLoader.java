package app.util;

import android.content.Context;

/**
 * Stand-in: the OAID identifier service (vendor SDK) is not part of this build. Every lookup
 * answers at once: unsupported, "" (ApiClient then uses an id of its own kept in prefs).
 */
public class OaidLoader {
    public interface OaidCallback {
        void onResult(boolean support, String oaid);
    }

    public void init(Context context, OaidCallback callback) {
        callback.onResult(false, "");
    }
}
