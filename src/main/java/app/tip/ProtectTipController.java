/*
 * Shows an update dialog on one activity from UpdateChecker's state. show picks the mode:
 * TYPE_UPDATE first runs checkUpdate and re-enters refresh(false) from its callback, while
 * TYPE_MAIN shows at once. refresh(false) first dismisses any dialog this controller has open. It
 * then builds either an offer that opens updateUrl, or, in update mode only, a result message
 * saying the check failed or the app is up to date. isShowing follows whether the controller's
 * current dialog is on screen.
 */
package app.tip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.DeviceUtils;
import update.UpdateChecker;

/**
 * A dialog tip about UpdateChecker's newest version. TYPE_UPDATE (the about screen) asks the
 * server first and always shows; TYPE_MAIN shows only when a newer version is known.
 */
public class ProtectTipController {
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_UPDATE = 2;

    /**
     * Set true after a dialog is shown, and false when the current one is replaced or dismissed.
     */
    public boolean isShowing = false;

    private final Activity activity;
    private final int type;
    private AlertDialog dialog;

    public ProtectTipController(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void show() {
        refresh(type == TYPE_UPDATE);
    }

    /** check: ask the server again before showing; otherwise show what UpdateChecker holds. */
    public void refresh(boolean check) {
        final UpdateChecker checker = UpdateChecker.getInstance(activity);
        if (check) {
            checker.checkUpdate(new Runnable() {
                @Override
                public void run() {
                    // Re-enters with check false, so the second pass shows the result instead of
                    // asking the server again.
                    refresh(false);
                }
            });
            return;
        }
        // The old dialog is dismissed first, so this controller keeps at most one dialog open.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            isShowing = false;
        }
        boolean newer = checker.hasNewVersion();
        // Nothing is shown on a finishing activity; in main mode nothing is shown either without a
        // newer version.
        if ((!newer && type == TYPE_MAIN) || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本更新");
        if (newer) {
            builder.setMessage("发现新版本 " + checker.versionName + "\n" + checker.description)
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checker.updateUrl)));
                        }
                    });
        } else {
            // With no newer version, only update mode reaches here. The text depends on
            // checkFailed: an error prompt, or the installed version name.
            builder.setMessage(checker.checkFailed ? "检查更新失败，请稍后重试"
                    : "已是最新版本（" + DeviceUtils.getAppVersionName(activity) + "）")
                    .setPositiveButton("确定", null);
        }
        final AlertDialog shown = builder.create();
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // the dismiss of a replaced dialog arrives late: only the current one counts
                if (dialog == shown) {
                    isShowing = false;
                }
            }
        });
        // dialog is recorded before show, so the dismiss listener can tell this dialog from one it
        // replaced.
        dialog = shown;
        shown.show();
        isShowing = true;
    }
}
