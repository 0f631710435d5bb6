package app.net;

import org.json.JSONObject;

/** Answer of an ApiClient call, delivered on the main thread. */
public interface ApiCallback {
    /** The whole answer {"code","msg","data"}; callers check code == 1. */
    void onSuccess(Object tag, JSONObject json);

    /** Network error or an unreadable answer. */
    void onFailure(Object tag);
}
