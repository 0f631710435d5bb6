/*
 * Builds the list of apps that can still be opened while the screen is locked, from the package
 * names in PlanManager's freeApps. Each name is looked up in the PackageManager and turned into a
 * LockScreenItem with the reported label and icon. One instance per process holds the application
 * context. Names that are not installed are dropped, so two free apps with one missing give a
 * single item.
 */
package lockscreen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.plan.PlanManager;

import java.util.ArrayList;

/**
 * Lists the apps the child may still open while locked: the installed ones among the plan's free
 * apps.
 */
public class LockScreenManager {

    private static LockScreenManager instance;
    private Context context;

    private LockScreenManager(Context context) {
        // The application context is kept so that the long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LockScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenManager(context);
        }
        return instance;
    }

    public ArrayList<LockScreenItem> getLockItems() {
        ArrayList<LockScreenItem> items = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // freeApps is read again on every call, so a plan fetched later is reflected in the next
        // list.
        for (String packageName : PlanManager.getInstance(context).freeApps) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                items.add(new LockScreenItem(packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info)));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: left out
            }
        }
        return items;
    }
}
