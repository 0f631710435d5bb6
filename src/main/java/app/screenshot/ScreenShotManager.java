/*
 * Keeps the MediaProjection from the user's screen-capture consent in one shared instance. When a
 * projection is obtained, it also writes state 1 to the MediaProjection preferences.
 */
package app.screenshot;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/** Keeps the screen-capture grant for this process. */
public class ScreenShotManager {
    private static ScreenShotManager instance;

    private final Context context;
    public MediaProjection mediaProjection;

    private ScreenShotManager(Context context) {
        this.context = context;
    }

    public static synchronized ScreenShotManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenShotManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The result of the capture intent; on success prefs MediaProjection/state = 1. */
    public void onProjectionGranted(int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // getMediaProjection returns null when the result code is not a success; the field is then
        // cleared and no flag is written.
        mediaProjection = manager.getMediaProjection(resultCode, data);
        if (mediaProjection != null) {
            // commit writes synchronously, so the flag is stored before this method returns.
            context.getSharedPreferences("MediaProjection", Context.MODE_PRIVATE).edit().putInt("state", 1).commit();
        }
    }
}
