package app.util;

import android.content.Context;

/**
 * Stand-in: the OAID identifier service (vendor SDK) is not part of this build, so there is nothing
 * to initialise. OaidLoader answers "unsupported" and ApiClient falls back to its own device id.
 */
public class IdentifierInit {
    public static void init(Context context) {
    }
}
