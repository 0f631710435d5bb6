/*
 * The app's Application class. It installs MultiDex before onCreate and, in onCreate, sets a
 * static singleton and a crash handler, starts OAID loading, checks for updates and config, and
 * requests user info. Only when that request succeeds does it fetch the plan, family numbers, safe
 * zones and SOS config. The lifecycle callbacks count started activities to track whether the app
 * is in the foreground. Each time the app returns to the foreground they compare the
 * "protect_message" preferences with UserInfo, and may redirect to the splash, level-change or
 * permission screen. The OAID is kept both in a static field and in the "OAIDCache" preferences.
 */
package com.eltenex.mtshchildside;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import app.crash.CrashHandler;
import app.family.FamilyPhoneManager;
import app.launch.UserInfo;
import app.message.PushMessageHandler;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.plan.PlanManager;
import app.safezone.SafeZoneManager;
import app.sos.SosManager;
import update.UpdateChecker;
import app.usage.AppInfoLoader;
import app.util.ConfigChecker;
import app.util.DeviceUtils;
import app.util.IdentifierInit;
import app.util.OaidLoader;

import com.eltenex.mtshchildside.Login.OpenPermissionActivity;
import com.eltenex.mtshchildside.Login.changeLevelActivity;
import com.eltenex.mtshchildside.splash.SplashActivity;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null until then.
     */
    public static MyApplication sInstance;
    public static boolean isAppForeground = true;
    /**
     * The number of activities started but not yet stopped. A value of 0 means none are visible.
     */
    public int startedActivityCount = 0;

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {
            // 如果是第一个Activity开始，说明回到前台
            // Counted before the checks, whose early returns would otherwise skip the count.
            if (startedActivityCount++ == 0) {
                // Only the 0 to 1 transition gets here. When switching between activities, the
                // next one starts before the previous one stops, so the count never drops to 0 in
                // between.
                MyApplication.isAppForeground = true;
                UserInfo ui = UserInfo.getInstance(activity);
                SharedPreferences sp = activity.getSharedPreferences("protect_message", Context.MODE_PRIVATE);
                // A level of -1 means no level was ever saved. A missing bind state reads as 0.
                int savedLv = sp.getInt("level", -1);
                int savedBindState = sp.getInt("bindstate", 0);
                // The saved flag is reset before launching, so this splash redirect happens only
                // once per unbind. NEW_TASK is needed because the start comes from the Application
                // context.
                if (ui.isBind == 0 && savedBindState == 1) {
                    sp.edit().putInt("bindstate", 0).commit();
                    Intent splashIntent = new Intent(MyApplication.this, SplashActivity.class);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    splashIntent.putExtra("isAppHuanxing", 1);
                    startActivity(splashIntent);
                    return;
                }
                // Without a saved level the permission check below is skipped as well.
                if (savedLv == -1) {
                    return;
                }
                // Example: a saved level of 2 against a UserInfo level of 1 stores 2 and shows the
                // level screen. On the next return to the foreground they match, so the permission
                // check runs instead.
                if (savedLv != ui.guardianLv) {
                    ui.guardianLv = savedLv;
                    ui.save();
                    Intent levelIntent = new Intent(activity, changeLevelActivity.class);
                    levelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(levelIntent);
                } else {
                    boolean hasAll = DeviceUtils.hasAllPermissions(activity);
                    if (!hasAll) {
                        Intent permissionIntent = new Intent(activity, OpenPermissionActivity.class);
                        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(permissionIntent);
                    }
                }
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {
            // When the count goes from 1 to 0, the last visible activity has stopped, and the app
            // is marked as in the background.
            startedActivityCount--;
            // 如果所有Activity都 stopped，说明App退到后台
            if (startedActivityCount == 0) {
                MyApplication.isAppForeground = false;
            }
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    };

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are loaded here, before onCreate, so classes in them are available
        // to everything that onCreate calls.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for code called later in this method.
        sInstance = this;

        // 注册崩溃收集器
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // 初始化OAID
        IdentifierInit.init(this);
        initOaid(this);

        // 检查更新
        UpdateChecker.getInstance(this).checkUpdate();

        isSdkReady = ConfigChecker.check(getApplicationContext());

        // 获取用户信息
        UserInfo userInfo = UserInfo.getInstance(this);
        // On failure nothing is fetched and nothing retries here. The plan and initSdks run only
        // after a successful user info response.
        ApiClient.getInstance(this).fetchUserInfo(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                userInfo.updateFromResponse(json);
                PlanManager.getInstance(MyApplication.this).fetchPlan();
                initSdks();
            }
            @Override
            public void onFailure(Object tag) {}
        });

        AppInfoLoader.load(this);

        // 记录启动次数
        SharedPreferences prefs = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first launch stores 1. commit writes synchronously.
        int count = prefs.getInt("startCount", 0) + 1;
        prefs.edit().putInt("startCount", count).commit();

        PushMessageHandler.getInstance().setContext(this);

        // 监听App前后台切换
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static MyApplication getInstance() {
        return sInstance;
    }

    /**
     * Called only from the user info success callback. The three managers each start their own
     * fetch.
     */
    public final void initSdks() {
        // 获取家庭号码列表
        FamilyPhoneManager.getInstance(this).fetchFromServer(null);
        // 获取安全区域
        SafeZoneManager.getInstance(this).fetchSafeZones();
        SosManager.getInstance(this).fetchConfig();
    }

    /**
     * for oaid
     */
    public static OaidLoader oaidHelper;
    /**
     * An empty string means no OAID is known yet. getOaid then falls back to the disk cache.
     */
    public static String oaid = "";
    public static boolean isOaidSupported = false;
    public static boolean isSdkReady = false;

    /**
     * 初始化oaid
     */
    public static void initOaid(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("OAIDCache",
                Context.MODE_PRIVATE);

        // The loader is created once and reused. Each call runs init again with a new callback.
        if (oaidHelper == null) {
            oaidHelper = new OaidLoader();
        }
        oaidHelper.init(context, new OaidLoader.OaidCallback() {
            @Override
            public void onResult(boolean support, String oaidStr) {
                isOaidSupported = support;
                oaid = oaidStr;

                // 存缓存
                if (oaidStr != null && oaidStr.length() > 0) {
                    prefs.edit().putString("oaidStr", oaidStr).commit();
                }
            }
        });
    }

    /**
     * The lookup goes memory first, then the "OAIDCache" value. If both are empty, it starts
     * initOaid and returns the empty string now, so only a later call can see the loaded value.
     */
    public static String getOaid(Context context){
        if(oaid != null && oaid.length() > 0){
            return oaid;
        }

        SharedPreferences prefs = context.getSharedPreferences("OAIDCache", Context.MODE_PRIVATE);
        String ret = prefs.getString("oaidStr", "");
        // A disk hit is copied into memory, so later calls return from the first check.
        oaid = ret;
        if(oaid == null || oaid.length() == 0){
            // 重新获取OAID
            initOaid(context);
        }

        return ret;
    }

}
