/*
 * Wraps the system clipboard: getClipboardManager fetches the service, and copyText replaces the
 * primary clip with plain text labelled "text".
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(ClipboardManager clipboardManager, String text) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
