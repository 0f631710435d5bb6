/*
 * Holds one app's package name, label and foreground time in milliseconds. Only code in the same
 * package can add time, which AppInfoLoader does while summing usage buckets.
 */
package app.usage;

/**
 * One app with its foreground time (ms) for the loaded day.
 */
public class PackageUsage {
    private String packageName;
    private String appName;
    private long usedTime;

    public PackageUsage(String packageName, String appName, long usedTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.usedTime = usedTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public long getUsedTime() {
        return usedTime;
    }

    /**
     * Package-private, so only the loader can increase the total; each added bucket adds its
     * milliseconds to usedTime.
     */
    void addUsedTime(long millis) {
        usedTime += millis;
    }
}
