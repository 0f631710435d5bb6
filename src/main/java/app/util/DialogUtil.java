/*
 * Builds two kinds of AlertDialog that report the user's choice through DialogCallback.
 * showSlaDialog assembles the agreement text from plain pieces and clickable titles added by
 * appendLink, and shows it in a dialog that only its buttons can close. On agreement it stores the
 * popSLA flag before calling onConfirm. showMessageBox is an instance method that adds only as
 * many buttons as the array holds and sends both its first button and a cancel to onCancel.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.eltenex.mtshchildside.webViewActivity.webViewActivity;

/**
 * Plain AlertDialogs: the agreement dialog of the first start and a two-button message box.
 */
public class DialogUtil {

    /**
     * Receives the outcome of either dialog: refusal or cancel goes to onCancel, agreement to
     * onConfirm.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /** Agreement text with links to the EULA and privacy pages; confirm stores prefs popSLA/sla = 1. */
    public static void showSlaDialog(final Activity activity, final DialogCallback callback) {
        // Pieces must be appended in display order, because appendLink takes the current length as
        // the start of each link span.
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用！请仔细阅读");
        appendLink(activity, text, "《用户服务协议》", AppConfig.eulaUrl);
        text.append("和");
        appendLink(activity, text, "《隐私协议》", AppConfig.privacyUrl);
        text.append("。点击“同意”即表示你已阅读并同意以上条款。");

        TextView textView = new TextView(activity);
        // Padding is set on the left, top and right only; the bottom edge is left to the dialog's
        // button row.
        int pad = DeviceUtils.dpToPx(20, activity);
        textView.setPadding(pad, pad, pad, 0);
        textView.setTextColor(0xFF333333);
        textView.setText(text);
        // Without LinkMovementMethod the ClickableSpans are drawn but taps never reach their
        // onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // setCancelable(false) ignores Back and outside taps, so the callback is reached only
        // through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私协议")
                .setView(textView)
                .setCancelable(false)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously and returns only after the write, so the
                        // flag is stored before onConfirm runs.
                        activity.getSharedPreferences("popSLA", Context.MODE_PRIVATE).edit().putInt("sla", 1).commit();
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * Appends title and makes exactly its characters clickable; for example, text of length 10
     * plus an 8-character title gives a span from 10 to 18.
     */
    private static void appendLink(final Activity activity, SpannableStringBuilder text, final String title, final String url) {
        int start = text.length();
        text.append(title);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, webViewActivity.class);
                intent.putExtra("url", url);
                // The page title drops the first and last characters, the 《 and 》 around each
                // title, so titles passed here are wrapped in one bracket on each side.
                intent.putExtra("title", title.substring(1, title.length() - 1));
                activity.startActivity(intent);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** buttons[0] cancels, buttons[1] confirms; tag is the caller's label for the box. */
    public void showMessageBox(Activity activity, String title, String message, String[] buttons, Object tag,
                               final DialogCallback callback) {
        // The cancel listener covers Back and outside taps, reported the same way as the first
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                });
        // An empty array gives a box with no buttons that only a cancel can close; a single entry
        // gives only the cancel button.
        if (buttons.length > 0) {
            builder.setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        // Extra entries past index 1 are ignored.
        if (buttons.length > 1) {
            builder.setPositiveButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onConfirm();
                }
            });
        }
        builder.show();
    }
}
