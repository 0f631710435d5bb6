package app.lorveria;

import android.content.Context;

import app.usage.AppInfoLoader;
import app.usage.PackageUsage;

import java.util.Map;

public class AppPlan {
    public String packageName;//包名
    public String appName;
    public String iconUrl;//图标
    public String description;
    public int type;
    public long limitMillis;
    public long usedMillis;

    /**
     * Refreshes usedMillis from the shared usage map when the package has an entry. Otherwise the
     * earlier value is kept and returned.
     */
    public long queryUsedMillis(Context context) {
        Map<String, PackageUsage> packageUsageMap = AppInfoLoader.getInstance(context).getPackageUsageMap();
        if (packageUsageMap.containsKey(packageName)) {
            PackageUsage packageUsage = packageUsageMap.get(packageName);
            usedMillis = packageUsage.getUsedTime();
        }
        return usedMillis;
    }
}
