package com.eltenex.mtshchildside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.launch.UserInfo;
import app.message.PushMessageHandler;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.tip.ProtectTipController;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.AutoStart.AutoStartReceiver;
import com.eltenex.mtshchildside.Service.OnePixelService;
import com.eltenex.mtshchildside.mypage.mypageFragment;
import com.eltenex.mtshchildside.protectpage.ProtectPageFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host screen with a protect tab and a my tab sharing one frame. Each tab fragment is added on
 * first selection and afterwards only shown or hidden.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ProtectPageFragment protectPageFragment = null;
    private mypageFragment myPageFragment = null;

    private RelativeLayout protectTabBar;
    private RelativeLayout myTabBar;

    private static int protectTab = 1;
    private static int myTab = 2;

    private ImageView protectTabImage;
    private ImageView myTabImage;
    private TextView protectTabText;
    private TextView myTabText;
    private FragmentManager fragmentManager;
    private int currentTab;

    private ProtectTipController tipController;

    private MessageReceiver messageReceiver;

    /**
     * Built without an explicit looper, so it uses the looper of the thread that creates the
     * activity. Message 1 shows the protect tip, or refreshes it if it is already showing,
     * creating the controller on first use.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (tipController == null) {
                        tipController = new ProtectTipController(MainActivity.this, ProtectTipController.TYPE_MAIN);
                    }
                    if (tipController.isShowing) {
                        tipController.refresh(false);
                    } else {
                        tipController.show();
                    }
                    break;
            }
        }
    };

    private AutoStartReceiver autoStartReceiver;

    private void registerAutoStartReceiver() {
        autoStartReceiver = new AutoStartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(autoStartReceiver, intentFilter);
    }

    /**
     * 注册推送消息接收器
     */
    public void registerMessageReceiver() {
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
        // reach it. It is unregistered in onDestroy.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(PushMessageHandler.MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    /**
     * 清除所有 tab 中 view 的 selected 状态
     */
    private void deselectAllTabs() {
        protectTabBar.setSelected(false);
        myTabBar.setSelected(false);

        protectTabImage.setSelected(false);
        myTabImage.setSelected(false);

        protectTabText.setSelected(false);
        myTabText.setSelected(false);
    }

    /**
     * 是否显示保护tab
     */
    private void updateTabBarVisibility() {
        // The protect tab is hidden for guardian levels up to 1 and shown above that. This is
        // rechecked on every resume.
        if (UserInfo.getInstance(this).guardianLv <= 1) {
            protectTabBar.setVisibility(View.GONE);
        } else {
            protectTabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // One transaction per click. commitAllowingStateLoss lets the switch go through after
        // state is saved, at the cost of losing it if the activity is restored.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.shouhu_tabBar:
                currentTab = protectTab;
                // The current tab is tracked by the tab bar's selected state. Clicking the already
                // selected tab skips hide and show, and only rewrites the selection.
                if (!protectTabBar.isSelected()) {
                    hideOtherFragments(fragmentTransaction, protectTab);
                }
                // Adding a fragment makes it visible, so show is only needed for one that already
                // exists.
                if (protectPageFragment == null) {
                    protectPageFragment = new ProtectPageFragment();
                    fragmentTransaction.add(R.id.frame_main, protectPageFragment);
                } else {
                    if (!protectTabBar.isSelected()) {
                        fragmentTransaction.show(protectPageFragment);
                    }
                }
                // Clearing all tabs before selecting one keeps exactly one tab selected.
                deselectAllTabs();

                /******** 设置保护 tab 为选中状态 **********/
                protectTabBar.setSelected(true);
                protectTabImage.setSelected(true);
                protectTabText.setSelected(true);
                break;
            case R.id.my_tabBar:
                currentTab = myTab;
                if (!myTabBar.isSelected()) {
                    hideOtherFragments(fragmentTransaction, myTab);
                }
                if (myPageFragment == null) {
                    myPageFragment = new mypageFragment();
                    fragmentTransaction.add(R.id.frame_main, myPageFragment);
                } else {
                    if (!myTabBar.isSelected()) {
                        fragmentTransaction.show(myPageFragment);
                    }
                }
                deselectAllTabs();

                /******** 设置我的 tab 为选中状态 **********/
                myTabBar.setSelected(true);
                myTabImage.setSelected(true);
                myTabText.setSelected(true);
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();
        updateTabBarVisibility();
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager already holds the restored pages; they are reused, not
        // added again.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ProtectPageFragment) {
                protectPageFragment = (ProtectPageFragment) fragment;
            } else if (fragment instanceof mypageFragment) {
                myPageFragment = (mypageFragment) fragment;
            }
        }

        currentTab = getIntent().getIntExtra("selected", myTab);
        // selectTab works through performClick, so the views and fragmentManager must be set
        // before it. The "selected" extra defaults to the my tab, and values other than 1 or 2
        // select nothing.
        selectTab(currentTab);

        //开启一像素保活
        Intent intent = new Intent(getApplicationContext(), OnePixelService.class);
        // From Android O a background app cannot use startService, so startForegroundService is
        // used there. The service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(intent);
        } else {
            getApplicationContext().startService(intent);
        }

        //注册推送消息
        registerMessageReceiver();

        //获取apk列表并上传
        final SharedPreferences uploadPrefs = getSharedPreferences("uploadInstallApps", Context.MODE_PRIVATE);
        // The app list is uploaded until it succeeds once. The flag becomes 1 only after a
        // response with code 1, so a failure retries on the next launch.
        int isUpload = uploadPrefs.getInt("isUpload", 0);
        if (isUpload == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient apiClient = ApiClient.getInstance(MainActivity.this);
                    apiClient.uploadAppList(new ApiCallback() {
                        @Override
                        public void onSuccess(Object o, JSONObject jsonObject) {
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                uploadPrefs.edit().putInt("isUpload", 1).commit();
                            }
                        }

                        @Override
                        public void onFailure(Object o) {
                        }
                    });
                }
            }).start();
        }

        //注册开机自启动
        registerAutoStartReceiver();
    }

    @Override
    protected void onDestroy() {
        // Matches the registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        unregisterReceiver(autoStartReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The daily count is updated before the tip check, so today's open counts toward the tip
        // threshold.
        updateDailyActivity();
        showTipIfNeeded();
        updateTabBarVisibility();
    }

    /**
     * Back is swallowed, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Counts the distinct days the app was opened. The counter rises at most once a day, when the
     * stored day is older than today.
     */
    private void updateDailyActivity() {
        SharedPreferences sharedPreferences = getSharedPreferences("EveyDayActivity", MODE_PRIVATE);
        final int everyday = sharedPreferences.getInt("activityday", 0);//一共打开应用的天数
        int actionday = sharedPreferences.getInt("actionday", 0);//最近的打开日期

        if (actionday >= DeviceUtils.getTodayYearMonthDay()) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("activityday", everyday + 1);
        editor.putInt("actionday", (int) DeviceUtils.getTodayYearMonthDay());
        editor.apply();
    }

    /**
     * 初始化 View
     */
    private void bindViews() {

        protectTabBar = findViewById(R.id.shouhu_tabBar);
        protectTabBar.setOnClickListener(this);

        myTabBar = findViewById(R.id.my_tabBar);
        myTabBar.setOnClickListener(this);
        protectTabImage = findViewById(R.id.shouhu_tabBarImage);
        myTabImage = findViewById(R.id.my_tabBarImage);

        protectTabText = findViewById(R.id.txt_shouhu);
        myTabText = findViewById(R.id.txt_wode);
    }


    /**
     * 选中对应的 Tab
     *
     * @param index 1:保护 2:我的
     */
    public void selectTab(int index) {
        // 1 selects the protect tab and 2 the my tab; any other value does nothing.
        if (index == protectTab) {
            protectTabBar.performClick();
        } else if (index == myTab) {
            myTabBar.performClick();
        }
    }

    /**
     * 隐藏其他 Fragment
     *
     * @param transaction Transaction
     * @param index       选中的 Tab
     */
    private void hideOtherFragments(FragmentTransaction transaction, int index) {
        // Hides every created fragment except the one for the chosen tab.
        if (protectPageFragment != null && index != protectTab) {
            transaction.hide(protectPageFragment);
        }
        if (myPageFragment != null && index != myTab) {
            transaction.hide(myPageFragment);
        }
    }

    private void showMessage(String message) {
    }

    private void showTipIfNeeded() {
        SharedPreferences preferences = getSharedPreferences("EveyDayActivity", MODE_PRIVATE);
        int everyday = preferences.getInt("activityday", 0);
        SharedPreferences spf = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        int startCount = spf.getInt("startCount", 0);
        // The tip is due when startCount is above 1 or the app has been opened on at least two
        // days.
        if (startCount > 1 || everyday >= 2) {
            // Posted through the handler, so the tip is shown after onResume returns.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 推送消息接收器
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (PushMessageHandler.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra("message");
                    String extras = intent.getStringExtra("extras");
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    // Extras are appended only when non-empty.
                    if (!TextUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    showMessage(showMsg.toString());
                    try {
                        // a push may carry no extras
                        if (extras != null) {
                            new JSONObject(extras);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A "family_number" message refreshes the protect page's family-number view.
                    // This happens only when that fragment exists and its tab is current. A
                    // missing message extra throws here and is dropped by the outer catch.
                    if (message.equals("family_number")) {//亲情号更新
                        if (protectPageFragment != null) {
                            if (currentTab == protectTab) {
                                protectPageFragment.updateFamilyNumberVisibility();
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public ProtectPageFragment getProtectPageFragment() {
        return protectPageFragment;
    }

    public ProtectTipController getTipController() {
        return tipController;
    }

    public int getCurrentTab() {
        return currentTab;
    }

}
