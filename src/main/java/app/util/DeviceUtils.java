/*
 * Stateless static helpers used across the app. The time helpers work in the device's default time
 * zone through Calendar and format Chinese text with Locale.CHINA. The permission helpers ask the
 * system about overlay, usage access, device admin and accessibility, and hasAllPermissions
 * combines three of these checks. The phone helpers start or end calls. The rest read screen
 * sizes, app version and device model, or show toasts.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for dates, sizes, permissions, calls and toasts.
 */
public class DeviceUtils {

    /**
     * Class name of the app's device-admin receiver; paired with the package name, it identifies
     * the admin component to DevicePolicyManager.
     */
    private static final String ADMIN_RECEIVER = "com.eltenex.mtshchildside.DeviceAdmin.MyDeviceAdminReceiver";
    /**
     * Class name of the app's accessibility service, compared against the entries of the system's
     * enabled-services setting.
     */
    private static final String ACCESSIBILITY_SERVICE = "com.eltenex.mtshchildside.Service.AppAccessibilityService";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday sits at index 0.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5, plus 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- time ----

    /** 65 min gives "1小时5分钟", 5 min "5分钟"; zero or less gives "0分钟". */
    public static String formatDuration(long millis) {
        // Partial minutes are dropped: 119,999 ms gives 1 minute, and 3,900,000 ms gives 65
        // minutes, shown as 1 hour 5 minutes.
        long minutes = Math.max(millis, 0) / 60000;
        if (minutes >= 60)
            return String.format(Locale.CHINA, "%d小时%d分钟", minutes / 60, minutes % 60);
        return String.format(Locale.CHINA, "%d分钟", minutes);
    }

    /** HH:mm */
    public static String formatHourMinute(long millis) {
        // A new SimpleDateFormat is made per call, because a shared instance is not thread-safe.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** e.g. "12月16日 星期三" */
    public static String formatChineseDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar.MONTH is zero-based, hence the +1.
        return String.format(Locale.CHINA, "%d月%d日 %s", c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /** yyyy-MM-dd; 0 (UserInfo's "unknown") gives "". */
    public static String formatDate(long millis) {
        if (millis == 0)
            return "";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    private static long yearMonthDay(Calendar c) {
        // Packs the date into one decimal number that sorts in date order: December 16, 2020 gives
        // 2020*10000 + 12*100 + 16 = 20201216.
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Today as yyyyMMdd, e.g. 20201216. */
    public static long getTodayYearMonthDay() {
        return yearMonthDay(Calendar.getInstance());
    }

    /** Yesterday as yyyyMMdd, e.g. 20201215. */
    public static long getYesterdayYearMonthDay() {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over month and year borders, so on January 1 this gives December 31 of
        // the previous year.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return yearMonthDay(c);
    }

    public static int getHourOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** Today's midnight plus hour hours; 24 gives the next midnight. */
    public static long getTodayMillisAtHour(int hour) {
        Calendar c = Calendar.getInstance();
        // The time of day is cleared down to the millisecond to reach midnight before the hours
        // are added.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    /** Calendar's day of week: 1 = Sunday ... 7 = Saturday. */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getSecondFromMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.SECOND);
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the result then falls
        // back to 0 pixels.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the framework's own flag; when the resource is missing, it counts as having no
        // navigation bar.
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    // ---- permissions ----

    public static boolean canDrawOverlays(Context context) {
        // Before Android 6 drawing overlays needs no runtime grant, so the check passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openOverlaySettings(Activity activity) {
        // The overlay settings screen exists only from Android 6; on older versions nothing is
        // opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT means the app-op leaves the decision to the ordinary permission, so the
        // permission grant decides in that case.
        if (mode == AppOpsManager.MODE_DEFAULT)
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(context.getPackageName(), ADMIN_RECEIVER));
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled))
            return false;
        ComponentName own = new ComponentName(context.getPackageName(), ACCESSIBILITY_SERVICE);
        // The setting holds flattened component names separated by colons; each one is parsed and
        // compared with this app's service.
        for (String name : enabled.split(":")) {
            if (own.equals(ComponentName.unflattenFromString(name)))
                return true;
        }
        return false;
    }

    /** Accessibility service on, usage access granted and overlay allowed. */
    public static boolean hasAllPermissions(Context context) {
        // Device-admin state is not part of this check.
        return isAccessibilityServiceEnabled(context) && hasUsageStatsPermission(context)
                && canDrawOverlays(context);
    }

    // ---- phone ----

    /** Calls the number directly; without the CALL_PHONE grant it opens the dialer instead. */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            // The same intent is reused with its action switched, so the dialer opens with the
            // number already filled in.
            intent.setAction(Intent.ACTION_DIAL);
            context.startActivity(intent);
        }
    }

    /** Hangs up the current call (Android 9+, needs ANSWER_PHONE_CALLS); does nothing otherwise. */
    @SuppressWarnings("deprecation")
    public static void endCall(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                || context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)
            return;
        ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
    }

    // ---- toasts and device info ----

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the answer's msg, or fallback when it has none. */
    public static void showToastFromJson(Context context, JSONObject json, String fallback) {
        // A null answer is treated like an answer without msg: optString gives an empty string for
        // a missing key, and both cases show the fallback.
        String msg = json == null ? "" : json.optString("msg");
        showToast(TextUtils.isEmpty(msg) ? fallback : msg, context);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, an empty version name is returned instead
            // of an exception.
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        // Lower-casing with Locale.ROOT makes the result independent of the device language.
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
