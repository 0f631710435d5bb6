/*
 * Lists launchable installed apps and collects one day's foreground time per app. load is a static
 * query of launcher activities. loadUsage asks UsageStatsManager for the daily buckets of the
 * chosen day, merges them per package into PackageUsage objects and sorts them by time used. It
 * then swaps the resulting list and map into the shared instance, where getUsageList and
 * getPackageUsageMap read the last result. loadUsage is synchronized, so two loads run one after
 * the other.
 */
package app.usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Installed launchable apps, and per-app foreground time of one day from UsageStatsManager.
 */
public class AppInfoLoader {
    private static AppInfoLoader instance;
    private Context context;
    /**
     * Replaced as a whole, together with packageUsageMap, by each loadUsage; both start empty.
     */
    private ArrayList<PackageUsage> usageList = new ArrayList<>();
    private Map<String, PackageUsage> packageUsageMap = new HashMap<>();

    private AppInfoLoader(Context context) {
        // The application context is kept, so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoLoader(context);
        }
        return instance;
    }

    /**
     * Installed apps that have a launcher entry, each once, with usedTime 0.
     */
    public static ArrayList<PackageUsage> load(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities appears once per activity in this result, so
        // duplicates are removed below.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        ArrayList<PackageUsage> apps = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (ResolveInfo info : infos) {
            String pkg = info.activityInfo.packageName;
            // HashSet.add returns false for a package already seen, so only the first activity's
            // app label is used.
            if (seen.add(pkg)) {
                apps.add(new PackageUsage(pkg, info.activityInfo.applicationInfo.loadLabel(pm).toString(), 0));
            }
        }
        return apps;
    }

    /**
     * Loads the usage of the day daysAgo days before today, from its midnight to the next
     * midnight (or now). Apps with no foreground time are left out.
     */
    public synchronized void loadUsage(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DeviceUtils.getTodayMillisAtHour(0));
        // Steps back whole calendar days from today's midnight: 0 is today and 1 is yesterday,
        // with month and year borders handled by Calendar.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        long begin = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // For today the window ends now instead of at the coming midnight; daysAgo 0 at 15:00
        // gives midnight to 15:00.
        long end = Math.min(calendar.getTimeInMillis(), System.currentTimeMillis());

        ArrayList<PackageUsage> list = new ArrayList<>();
        Map<String, PackageUsage> map = new HashMap<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Without the service, stats is null and the list stays empty, yet the previous result is
        // still replaced below.
        List<UsageStats> stats = usm == null ? null : usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
        if (stats != null) {
            PackageManager pm = context.getPackageManager();
            for (UsageStats s : stats) {
                // Time is taken per bucket as a whole. A bucket from 22:00 the day before to 01:00
                // today passes the check below, because its last timestamp is after begin, and all
                // of its time is counted.
                long used = s.getTotalTimeInForeground();
                // skip empty entries and buckets lying wholly outside the day
                if (used <= 0 || s.getLastTimeStamp() < begin || s.getFirstTimeStamp() >= end) {
                    continue;
                }
                // One package can appear in several buckets; they are summed into a single
                // PackageUsage, so the list and the map hold the same objects.
                PackageUsage usage = map.get(s.getPackageName());
                if (usage == null) {
                    usage = new PackageUsage(s.getPackageName(), appName(pm, s.getPackageName()), 0);
                    map.put(s.getPackageName(), usage);
                    list.add(usage);
                }
                usage.addUsedTime(used);
            }
        }
        // Sorts in descending order of used time, so the most used app comes first.
        Collections.sort(list, new Comparator<PackageUsage>() {
            @Override
            public int compare(PackageUsage a, PackageUsage b) {
                return Long.compare(b.getUsedTime(), a.getUsedTime());
            }
        });
        // Assigned only after building and sorting, so the getters never see a half-built day.
        usageList = list;
        packageUsageMap = map;
    }

    private static String appName(PackageManager pm, String pkg) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can no longer be found keeps its package name as its label.
            return pkg;
        }
    }

    /**
     * The last loaded day's apps, most used first; null when none.
     */
    public ArrayList<PackageUsage> getUsageList() {
        ArrayList<PackageUsage> list = usageList;
        // An empty day is reported as null, so callers must check for null rather than for an
        // empty list.
        return list.isEmpty() ? null : list;
    }

    public Map<String, PackageUsage> getPackageUsageMap() {
        return packageUsageMap;
    }
}
