/*
 * Builds and refreshes a protection dashboard: avatar and nickname, today's screen time, app usage
 * and the name of the first listed app, a daily step count, and per-tab app plans plus today's
 * time plan. onResume reloads the saved step state, restarts the step sensor and calls
 * refreshDashboard. refreshDashboard fills the local figures, then ends in updatePlanTabs, which
 * calls refreshPlanList to fetch the selected tab from ApiClient. App usage is loaded on a worker
 * thread and posted back through updateHandler. totalUsedTime is shared by that worker, the
 * handler and the plan reply; activity must be set in onAttach before any other callback uses it.
 */
package com.eltenex.mtshchildside.protectpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.usage.AppInfoLoader;
import app.usage.PackageUsage;
import app.usage.split.UsageSplitter;
import app.util.DeviceUtils;
import app.sensor.SensorBase;
import app.sensor.SensorStepCounter;
import app.sensor.ShakeDetector;
import app.plan.PlanManager;
import app.plan.TimePlan;
import app.lorveria.AppPlan;
import app.lorveria.AppPlanAdapter;
import app.lorveria.TimeRange;
import app.lorveria.TimeRangeAdapter;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.launch.UserInfo;
import app.sos.SosManager;
import app.family.FamilyPhoneManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.mtshchildside.CommonUI.MyGridView;
import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.qinqinghaoma.FamilyPhoneNumberActivity;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the three plan tabs and the two entry layouts, and receives step counts from
 * the sensor through onStep.
 */
public class ProtectPageFragment extends Fragment implements View.OnClickListener, SensorBase.StepListener {
    public ImageView avatarView;
    public TextView nicknameView;
    public LinearLayout oneKeyProtectLayout;
    public LinearLayout familyNumberLayout;
    public TextView todayScreenUseText;
    public TextView todayAppUseText;
    public TextView todayLoveAppText;
    public TextView todayStepText;
    public View middleLine;
    public LinearLayout todayPlanLayout;
    public TextView checkMoreText;
    /**
     * Three tab labels and their underline views, indexed like selectedPlan.
     */
    public TextView[] planTextViews;
    public View[] planLineViews;
    /**
     * Index of the active tab, 0 to 2; it chooses the cached list below, and refreshPlanList sends
     * it to fetchHome as 1 to 3.
     */
    public int selectedPlan = 0;
    public ListView appPlanListView;
    public LinearLayout appPlanNoDataLayout;
    /**
     * Per-tab caches of app plans, so a tab shows its last loaded items at once while a new
     * request is in flight.
     */
    public LinkedList<AppPlan> firstAppPlans;
    public LinkedList<AppPlan> secondAppPlans;
    public LinkedList<AppPlan> thirdAppPlans;
    public AppPlanAdapter appPlanAdapter;
    public MyGridView timeIntervalGrid;
    public LinkedList<TimeRange> timeIntervals;
    public TimeRangeAdapter timePlanAdapter;
    public LinearLayout todayPlanDataLayout;
    public LinearLayout todayPlanNoDataLayout;
    public TextView todayPlanDesc;
    /**
     * Usage in milliseconds from PlanManager.getUsageTime; it is subtracted from the plan's
     * full-day allowance to get the remaining time.
     */
    public volatile long totalUsedTime;
    /**
     * Shared by every instance, so a message whose what differs from this value is ignored by
     * handleMessage.
     */
    public static int updateMessageWhat = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the worker thread's results reach the views from there.
     */
    public Handler updateHandler = new Handler() {
        // Shows the app usage total and app name from the message, then looks for a time plan for
        // today; only the first plan whose weekDays contains today's index is used, because of the
        // break.
        @Override
        public void handleMessage(Message msg) {
            if (updateMessageWhat == msg.what) {
                Bundle bd = msg.getData();
                long useAppTime = bd.getLong("useAppTime");
                String loveApp = bd.getString("loveApp");
                todayAppUseText.setText(DeviceUtils.formatDuration(useAppTime));
                todayLoveAppText.setText(loveApp);
                PlanManager planManager = PlanManager.getInstance(activity);
                if (planManager.timePlans != null && planManager.timePlans.size() != 0) {
                    ArrayList<TimePlan> allPlans = planManager.timePlans;
                    // The value from DeviceUtils.getDayOfWeek is reduced by one before it is
                    // compared with the entries in weekDays.
                    int today = DeviceUtils.getDayOfWeek() - 1;
                    for (TimePlan timePlan : allPlans) {
                        if (timePlan.weekDays.contains(today)) {
                            // Plan durations are seconds, so 7200 becomes 7,200,000 ms (two
                            // hours). The remaining time is that value minus totalUsedTime.
                            long duration = timePlan.duration * 1000L;
                            todayPlanDesc.setText(String.format("全天可用%s,剩余可用%s", DeviceUtils.formatDuration(duration),
                                    DeviceUtils.formatDuration(duration - totalUsedTime)));
                            break;
                        }
                    }
                }
            }
        }
    };
    public MainActivity activity;
    public SensorBase stepCounter;
    public int currentStep;
    public int stepOffset;

    /**
     * Casts the host to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
    }

    /**
     * Binds every view, applies the first tab styling and attaches empty adapters; data arrives
     * later through refreshDashboard and refreshPlanList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_protectpage, container, false);
        avatarView = root.findViewById(R.id.protectpage_touxiang);
        nicknameView = root.findViewById(R.id.protectpage_nickname);
        oneKeyProtectLayout = root.findViewById(R.id.protectpage_yijianhujiu);
        oneKeyProtectLayout.setOnClickListener(this);
        familyNumberLayout = root.findViewById(R.id.protectpage_qinqinghaoma);
        familyNumberLayout.setOnClickListener(this);
        // Status 1 shows the family number entry and any other value hides it; refreshDashboard
        // repeats this check on each refresh.
        if (FamilyPhoneManager.getInstance(activity).familyNumberOpenStatus == 1) {
            familyNumberLayout.setVisibility(View.VISIBLE);
        } else {
            familyNumberLayout.setVisibility(View.GONE);
        }
        todayScreenUseText = root.findViewById(R.id.protectpage_todayUseScreen);
        todayAppUseText = root.findViewById(R.id.protectpage_todayUseApp);
        todayLoveAppText = root.findViewById(R.id.protectpage_todayLoveApp);
        todayStepText = root.findViewById(R.id.protectpage_todayStep);
        middleLine = root.findViewById(R.id.protectpage_middleLine);
        todayPlanLayout = root.findViewById(R.id.protectpage_todayplanlayout);
        checkMoreText = root.findViewById(R.id.protectpage_checkMore);
        checkMoreText.setVisibility(View.GONE);
        checkMoreText.setOnClickListener(this);
        String itemTab = "protectpage_lorveRiaText";
        String itemLine = "protectpage_lorveRiaLine";
        planTextViews = new TextView[3];
        planLineViews = new View[3];
        // The tab and underline views are found by name: protectpage_lorveRiaText0..2 and
        // protectpage_lorveRiaLine0..2. All six ids must exist in the layout, or findViewById
        // returns null and the next call throws.
        for (int i = 0; i < 3; i++) {
            String idName = itemTab + i;
            int rid = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            planTextViews[i] = root.findViewById(rid);
            planTextViews[i].setOnClickListener(this);
            planTextViews[i].setTextColor(Color.parseColor("#878787"));
            planTextViews[i].setTextSize(14);
            idName = itemLine + i;
            rid = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            planLineViews[i] = root.findViewById(rid);
            planLineViews[i].setVisibility(View.GONE);
            if (selectedPlan == i) {
                planTextViews[i].setTextSize(16);
                planTextViews[i].setTextColor(Color.parseColor("#15E0A9"));
                planLineViews[i].setVisibility(View.VISIBLE);
            }
        }
        appPlanListView = root.findViewById(R.id.protectpage_lorveRiaListView);
        appPlanNoDataLayout = root.findViewById(R.id.protectpage_lorveriaNodata);
        // Each new view starts on tab 0; refreshDashboard's updatePlanTabs restyles the tabs to
        // match this value afterwards.
        selectedPlan = 0;
        firstAppPlans = new LinkedList<>();
        secondAppPlans = new LinkedList<>();
        thirdAppPlans = new LinkedList<>();
        // The adapter starts on the first tab's list; refreshPlanList swaps in another list
        // through setApps.
        appPlanAdapter = new AppPlanAdapter(firstAppPlans, getLayoutInflater());
        appPlanListView.setAdapter(appPlanAdapter);
        timeIntervals = new LinkedList<>();
        timeIntervalGrid = root.findViewById(R.id.protectpage_mygridview);
        timePlanAdapter = new TimeRangeAdapter(timeIntervals, getLayoutInflater());
        timeIntervalGrid.setAdapter(timePlanAdapter);
        todayPlanDataLayout = root.findViewById(R.id.protectpage_todayPlanData);
        todayPlanNoDataLayout = root.findViewById(R.id.protectpage_todayPlanNodata);
        todayPlanDesc = root.findViewById(R.id.protectpage_todayplandes);
        return root;
    }

    /**
     * A fragment that is shown again after being hidden reloads everything, including a new plan
     * request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshDashboard();
        }
    }

    /**
     * Tab clicks only change selectedPlan and restyle, which also starts a fetch for that tab; the
     * other two ids open help or the family number screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.protectpage_lorveRiaText0:
                selectedPlan = 0;
                updatePlanTabs();
                break;
            case R.id.protectpage_lorveRiaText1:
                selectedPlan = 1;
                updatePlanTabs();
                break;
            case R.id.protectpage_lorveRiaText2:
                selectedPlan = 2;
                updatePlanTabs();
                break;
            case R.id.protectpage_yijianhujiu:
                SosManager.getInstance(activity).requestHelp();
                break;
            case R.id.protectpage_qinqinghaoma:
                Intent intent = new Intent(activity, FamilyPhoneNumberActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Until the worker thread writes totalUsedTime, the remaining time shown equals the full
     * allowance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalUsedTime = 0;
    }

    /**
     * Saves the latest count with a synchronous commit and releases the sensor, so onStep does not
     * run while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences pref = activity.getSharedPreferences("StepsInfo", Context.MODE_PRIVATE);
        pref.edit().putInt("currentStep", currentStep).commit();
        if (stepCounter != null) {
            stepCounter.unregisterSensor();
            stepCounter = null;
        }
    }

    /**
     * Restores the step state and sets today's baseline before the sensor restarts, so the first
     * onStep already has an offset to subtract from.
     */
    @Override
    public void onResume() {
        super.onResume();
        // step
        SharedPreferences pref = activity.getSharedPreferences("StepsInfo", Context.MODE_PRIVATE);
        currentStep = pref.getInt("currentStep", 0);
        // The key includes today's date, so on a new day the lookup finds nothing and returns -1.
        String key = String.format("offsetkey_%d", DeviceUtils.getTodayYearMonthDay());
        stepOffset = pref.getInt(key, -1);
        // With no baseline for today, the last saved count becomes it: a stored count of 5000
        // gives stepOffset 5000, so today shows 0 steps until the sensor reports more.
        if (stepOffset == -1 && currentStep > 0) {
            stepOffset = currentStep;
            pref.edit().putInt(key, stepOffset).commit();
        }
        // Hands the stored count to SensorBase before restartStepCounter creates the new listener.
        SensorBase.setStepCount(currentStep);
        restartStepCounter();
        refreshDashboard();
    }

    /**
     * Shows the cached list for the active tab at once, then requests fresh data and replaces that
     * list and the time plan when the reply arrives.
     */
    public final void refreshPlanList() {
        LinkedList<AppPlan> plans = new LinkedList<>();
        if (selectedPlan == 0) {
            plans = firstAppPlans;
        } else if (selectedPlan == 1) {
            plans = secondAppPlans;
        } else if (selectedPlan == 2) {
            plans = thirdAppPlans;
        }

        // An empty cache shows the no-data panel until the reply says otherwise.
        if (plans.size() > 0) {
            appPlanAdapter.setApps(plans);
            appPlanListView.setVisibility(View.VISIBLE);
            appPlanNoDataLayout.setVisibility(View.GONE);
        } else {
            appPlanListView.setVisibility(View.GONE);
            appPlanNoDataLayout.setVisibility(View.VISIBLE);
        }

        final int requestedPlan = selectedPlan;
        ApiClient.getInstance(activity).fetchHome(selectedPlan + 1, new ApiCallback() {
            @Override
            public void onSuccess(Object ob, JSONObject result) {
                // a reply for a tab left since then is dropped; that tab's next request reloads it
                if (requestedPlan != selectedPlan) {
                    return;
                }
                // Only code 1 with a data object updates anything; any other reply leaves the
                // views as they were.
                int code = result.optInt("code");
                if (code == 1) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        // time plan
                        JSONObject timePlanObject = data.optJSONObject("time_plan");
                        // A missing or empty time_plan object hides the plan details and shows the
                        // no-data panel.
                        boolean hasTimePlan = timePlanObject != null && timePlanObject.length() != 0;
                        if (hasTimePlan) {
                            todayPlanDataLayout.setVisibility(View.VISIBLE);
                            todayPlanNoDataLayout.setVisibility(View.GONE);
                            // available_duration is in seconds: 3600 becomes 3,600,000 ms, and the
                            // remaining figure subtracts totalUsedTime from that.
                            long duration = timePlanObject.optLong("available_duration");
                            todayPlanDesc.setText(String.format("全天可用%s,剩余可用%s", DeviceUtils.formatDuration(duration * 1000),
                                    DeviceUtils.formatDuration(duration * 1000 - totalUsedTime)));
                            JSONArray intervalArray = timePlanObject.optJSONArray("time_interval");
                            // The interval list is replaced only when the array has entries; a
                            // missing or empty array leaves the grid with its previous ranges.
                            if (intervalArray != null && intervalArray.length() > 0) {
                                timeIntervals.clear();
                                for (int i = 0; i < intervalArray.length(); i++) {
                                    JSONObject item = intervalArray.optJSONObject(i);
                                    TimeRange range = new TimeRange();
                                    // Interval bounds arrive in seconds and are stored in
                                    // milliseconds, so a start of 28800 becomes 28,800,000.
                                    range.startMillis = item.optLong("start") * 1000;
                                    range.endMillis = item.optLong("end") * 1000;
                                    timeIntervals.add(range);
                                }
                                timePlanAdapter.setRanges(timeIntervals);
                            }
                        } else {
                            todayPlanDataLayout.setVisibility(View.GONE);
                            todayPlanNoDataLayout.setVisibility(View.VISIBLE);
                        }

                        LinkedList<AppPlan> items = new LinkedList<>();
                        // Only a reply for the selected tab gets here, so its items go into that
                        // tab's list.
                        if (selectedPlan == 0) {
                            items = firstAppPlans;
                        } else if (selectedPlan == 1) {
                            items = secondAppPlans;
                        } else if (selectedPlan == 2) {
                            items = thirdAppPlans;
                        }
                        JSONArray appPlanArray = data.optJSONArray("app_plan");
                        // An empty or missing app_plan array shows the no-data panel but leaves
                        // the cached list unchanged.
                        if (appPlanArray != null && appPlanArray.length() > 0) {
                            items.clear();
                            for (int i = 0; i < appPlanArray.length(); i++) {
                                JSONObject item = appPlanArray.optJSONObject(i);
                                AppPlan appPlan = new AppPlan();
                                appPlan.appName = item.optString("name");
                                appPlan.iconUrl = item.optString("logo");
                                appPlan.type = selectedPlan;
                                // Only tab 0 entries get a package name, time ranges and a limit;
                                // the other tabs keep just name, icon and type.
                                if (selectedPlan == 0) {
                                    appPlan.packageName = item.optString("package_name");
                                    JSONArray times = item.optJSONArray("time");
                                    appPlan.description = "可用时间段:";
                                    // Each range's start and end go through formatHourMinute in
                                    // milliseconds; the second and later ranges get a leading
                                    // comma, so two ranges read as the prefix followed by
                                    // "A-B,C-D".
                                    for (int j = 0; times != null && j < times.length(); j++) {
                                        JSONObject time = times.optJSONObject(j);
                                        long end = time.optLong("end") * 1000;
                                        String desc = String.format("%s-%s", DeviceUtils.formatHourMinute(time.optLong("start") * 1000),
                                                DeviceUtils.formatHourMinute(end));
                                        if (j != 0) {
                                            desc = "," + desc;
                                        }
                                        appPlan.description += desc;
                                    }
                                    // The per-app limit also arrives in seconds: 1800 becomes
                                    // 1,800,000 ms.
                                    appPlan.limitMillis = item.optLong("available_duration") * 1000;
                                }
                                items.add(appPlan);
                            }
                            appPlanAdapter.setApps(items);
                            appPlanListView.setVisibility(View.VISIBLE);
                            appPlanNoDataLayout.setVisibility(View.GONE);
                        } else {
                            appPlanNoDataLayout.setVisibility(View.VISIBLE);
                            appPlanListView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object ob) {
                if (requestedPlan != selectedPlan) {
                    return;
                }
                // On failure the cached list keeps its items but is hidden behind the no-data
                // panel.
                appPlanNoDataLayout.setVisibility(View.VISIBLE);
                appPlanListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Grey 14sp text with no underline for each tab, green 16sp with underline for selectedPlan;
     * every call ends with a network request through refreshPlanList.
     */
    public final void updatePlanTabs() {
        for (int i = 0; i < 3; i++) {
            planTextViews[i].setOnClickListener(this);
            planTextViews[i].setTextColor(Color.parseColor("#878787"));
            planTextViews[i].setTextSize(14);
            planLineViews[i].setVisibility(View.GONE);
            if (selectedPlan == i) {
                planTextViews[i].setTextSize(16);
                planTextViews[i].setTextColor(Color.parseColor("#15E0A9"));
                planLineViews[i].setVisibility(View.VISIBLE);
            }
        }
        refreshPlanList();
    }

    /**
     * Applies the same status rule as onCreateView: status 1 shows the family number entry, other
     * values hide it.
     */
    public void updateFamilyNumberVisibility() {
        if (FamilyPhoneManager.getInstance(activity).familyNumberOpenStatus == 1) {
            familyNumberLayout.setVisibility(View.VISIBLE);
        } else {
            familyNumberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills all dashboard sections from local state, starts the background usage load when
     * permitted, and ends by restyling tabs and fetching the plan data.
     */
    public final void refreshDashboard() {
        UserInfo userInfo = UserInfo.getInstance(activity);
        // 头像
        boolean hasAvatar = false;
        // A non-empty URL is loaded through Glide with a placeholder and 25dp rounded corners; an
        // empty one falls back to a built-in drawable chosen by sex.
        if (userInfo.headImageUrl.length() > 0) {
            hasAvatar = true;
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.mypage_toux_nv);
            RequestOptions.circleCropTransform();
            requestOptions.transforms(new RoundedCorners(DeviceUtils.dpToPx(25.0F, activity)));
            Glide.with(this).load(userInfo.headImageUrl).apply(requestOptions).into(avatarView);
        }
        if (!hasAvatar) {
            // sex 1 picks mypage_toux_nan; any other value picks mypage_toux_nv.
            if (userInfo.sex == 1) {
                avatarView.setImageResource(R.drawable.mypage_toux_nan);
            } else{
                avatarView.setImageResource(R.drawable.mypage_toux_nv);
            }
        }

        if (FamilyPhoneManager.getInstance(activity).familyNumberOpenStatus == 1) {
            familyNumberLayout.setVisibility(View.VISIBLE);
        } else {
            familyNumberLayout.setVisibility(View.GONE);
        }

        // 昵称
        nicknameView.setText(userInfo.getDisplayName());

        // 今日使用手机的时间
        SharedPreferences screenOnPref = activity.getSharedPreferences("ScreenUse", Context.MODE_PRIVATE);
        // The count of screen-on sessions for today is stored under a date key; sessions are
        // numbered from 1, so a count of 2 reads the keys for sessions 1 and 2.
        int count = screenOnPref.getInt(String.format("screenOn_%d", DeviceUtils.getTodayYearMonthDay()), 0);
        long totalTime = 0;
        for (int i = 1; i <= count; i++) {
            String key = String.format("screenOn_lastTime_%d_%d", i, DeviceUtils.getTodayYearMonthDay());
            // A missing start time defaults to now and a missing duration to -1; both go to
            // UsageSplitter, and only its duration field is added to the total.
            long lastTime = screenOnPref.getLong(key, System.currentTimeMillis());
            key = String.format("screenDuration_%d_%d", i, DeviceUtils.getTodayYearMonthDay());
            long duration = screenOnPref.getLong(key, -1);
            UsageSplitter splitter = new UsageSplitter(lastTime, duration);
            totalTime += splitter.duration;
        }
        todayScreenUseText.setText(DeviceUtils.formatDuration(totalTime));
        // Without usage-stats permission the worker never runs, so the app usage and app name
        // texts keep their earlier values.
        if (DeviceUtils.hasUsageStatsPermission(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppInfoLoader appInfoLoader = AppInfoLoader.getInstance(activity);
                    appInfoLoader.loadUsage(0);

                    PlanManager planManager = PlanManager.getInstance(activity);
                    // Written on the worker thread, hence volatile. The handler reads it after
                    // sendMessage, and the next plan reply reads it as well.
                    totalUsedTime = planManager.getUsageTime();

                    // 今天使用APP的时间和最喜欢的APP
                    ArrayList<PackageUsage> items = appInfoLoader.getUsageList();
                    // A null list sends no message; otherwise the total is the sum of every
                    // entry's used time and the name comes from the first entry.
                    if (items != null) {
                        long totalTime = 0;
                        for (int i = 0; i < items.size(); i++) {
                            PackageUsage item = items.get(i);
                            totalTime += item.getUsedTime();
                        }
                        Message msg = new Message();
                        Bundle bd = new Bundle();
                        bd.putLong("useAppTime", totalTime);
                        bd.putString("loveApp", items.get(0).getAppName());
                        msg.setData(bd);
                        msg.what = updateMessageWhat;
                        updateHandler.sendMessage(msg);
                    }
                }
            }).start();

        }

        // 今日步数
        // no baseline yet (-1): nothing counted today
        this.todayStepText.setText(String.format("%d步", stepOffset == -1 ? 0 : currentStep - stepOffset));

        // 紧急求救
        if (SosManager.getInstance(activity).status == 1) {
            oneKeyProtectLayout.setVisibility(View.VISIBLE);
        } else {
            oneKeyProtectLayout.setVisibility(View.GONE);
        }

        // plan tab
        if (userInfo.guardianLv == 3) {
            todayPlanLayout.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
        } else {
            todayPlanLayout.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        // Runs even when the plan section is hidden, so every refresh also issues a plan request.
        updatePlanTabs();
    }

    /**
     * Any running listener is unregistered first, so only one sensor ever feeds onStep; the
     * application context keeps the listener off the activity.
     */
    public final void restartStepCounter() {
        if (stepCounter != null) {
            stepCounter.unregisterSensor();
            stepCounter = null;
        }
        stepCounter = new SensorStepCounter(activity.getApplicationContext(), this);
        // fall back to shake detection when the step counter sensor cannot be started
        if (stepCounter != null && !stepCounter.startListening()) {
            stepCounter = new ShakeDetector(activity.getApplicationContext(), this);
            stepCounter.startListening();
        }
    }

    /**
     * step is handled as a running total: the first reading of the day becomes the baseline and
     * later readings subtract it.
     */
    @Override
    public void onStep(int step) {
        // A baseline of 0 is replaced as well as -1, and the new value is saved under today's key
        // so onResume finds it.
        if (stepOffset == -1 || stepOffset == 0) {
            stepOffset = step;
            SharedPreferences pref = activity.getSharedPreferences("StepsInfo", Context.MODE_PRIVATE);
            String key = String.format("offsetkey_%d", DeviceUtils.getTodayYearMonthDay());
            pref.edit().putInt(key, stepOffset).commit();
        }
        currentStep = step;
        // With baseline 5000 and a reading of 5200, the text shows 200 steps.
        this.todayStepText.setText(String.format("%d步", step - stepOffset));
    }
}
