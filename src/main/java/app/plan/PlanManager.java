package app.plan;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.ApiCallback;
import app.net.ApiClient;
import app.usage.AppInfoLoader;
import app.usage.PackageUsage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent's plan: time plans, disabled apps and free apps. Kept in prefs plan/data as the
 * server's data JSON, so it survives restarts.
 */
public class PlanManager {
    private static PlanManager instance;
    private Context context;
    public ArrayList<TimePlan> timePlans = new ArrayList<>();
    public ArrayList<String> disabledApps = new ArrayList<>();
    public ArrayList<String> freeApps = new ArrayList<>();

    private PlanManager(Context context) {
        this.context = context.getApplicationContext();
        String saved = prefs().getString("data", "");
        if (saved.length() > 0) {
            try {
                parse(new JSONObject(saved));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized PlanManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("plan", Context.MODE_PRIVATE);
    }

    public void fetchPlan() {
        fetchPlan(null);
    }

    /**
     * Refreshes the plan from the server; done (may be null) runs after the answer, success or not.
     */
    public void fetchPlan(final Runnable done) {
        ApiClient.getInstance(context).fetchPlan(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("code") == 1 && data != null) {
                    parse(data);
                    prefs().edit().putString("data", data.toString()).apply();
                }
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onFailure(Object tag) {
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    private void parse(JSONObject data) {
        ArrayList<TimePlan> plans = new ArrayList<>();
        JSONArray array = data.optJSONArray("time_plans");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TimePlan plan = new TimePlan();
            JSONArray days = item.optJSONArray("week_days");
            for (int j = 0; days != null && j < days.length(); j++) {
                plan.weekDays.add(days.optInt(j));
            }
            plan.duration = item.optLong("duration");
            plans.add(plan);
        }
        timePlans = plans;
        disabledApps = strings(data.optJSONArray("disabled_apps"));
        freeApps = strings(data.optJSONArray("free_apps"));
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Today's app usage in ms, summed over all apps.
     */
    public long getUsageTime() {
        AppInfoLoader loader = AppInfoLoader.getInstance(context);
        loader.loadUsage(0);
        ArrayList<PackageUsage> list = loader.getUsageList();
        long total = 0;
        if (list != null) {
            for (PackageUsage usage : list) {
                total += usage.getUsedTime();
            }
        }
        return total;
    }
}
