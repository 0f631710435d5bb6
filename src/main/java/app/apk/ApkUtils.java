package app.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public final class ApkUtils {

    /*
     * 读取安装包中的信息，读取不到时返回传入的默认值
     */
    @Nullable
    public static String getApkPathOrDefault(@NonNull Context context, @Nullable String defaultValue) {
        ApkInfo apkInfo = ApkUtils.getApkInfo(context);
        if (apkInfo == null) {
            return defaultValue;
        }
        return apkInfo.getValue();
    }

    @Nullable
    public static String getApkPath(@NonNull Context context) {
        return ApkUtils.getApkPathOrDefault(context, null);
    }

    @Nullable
    public static ApkInfo getApkInfo(@NonNull Context context) {
        // An empty or null path stops before any parsing.
        String apkPath = ApkUtils.getSourceDir(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ApkParser.parse(new File(apkPath));
    }

    /**
     * Path of this app's installed package. Any throwable during the lookup yields null.
     */
    @Nullable
    public static String getSourceDir(@NonNull Context context) {
        String path = null;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (info == null) {
                return null;
            }
            path = info.sourceDir;
        } catch (Throwable e) {
        }
        return path;
    }

}
