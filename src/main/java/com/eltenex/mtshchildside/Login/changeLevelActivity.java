/*
 * Shows the child the protection level the guardian has set and which system permissions are still
 * missing, and keeps the user on this screen until every checked permission is granted. onCreate
 * reads the guardian level, and initViews builds the permission rows and plan rows and sets up
 * their adapters. refreshState rebuilds both lists and the button state; it runs on every onResume
 * and again one second after any activity result. Tapping a permission row maps its title to a
 * request code and starts the matching system request or settings screen. The go-to-main button,
 * which calls finish, is the only exit.
 */
package com.eltenex.mtshchildside.Login;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.launch.UserInfo;
import app.screenshot.ScreenShotManager;
import app.ui.adapter.LevelItem;
import app.ui.adapter.LevelListAdapter;
import app.ui.adapter.PermissionItem;
import app.ui.adapter.PermissionListAdapter;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.DeviceAdmin.MyDeviceAdminReceiver;
import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

public class changeLevelActivity extends Activity implements AdapterView.OnItemClickListener , View.OnClickListener{

    public TextView title1;
    public TextView title2;
    public ImageView leftImage;
    public ImageView rightImage;
    public ListView functionListView;
    public ListView permissionListView;

    public TextView gotoMainButton;

    public View middleLine;

    /**
     * Row order in permissionItems matches the permission list view, because onItemClick uses the
     * clicked row id as an index into this list.
     */
    public LinkedList<LevelItem> planItems;
    public LinkedList<PermissionItem> permissionItems;

    public TextView titleView;

    /**
     * Created on first use in onActivityResult and bound to the main looper, so the delayed
     * refreshState runs on the UI thread.
     */
    public Handler handler;

    public PermissionListAdapter permissionAdapter = null;
    public LevelListAdapter planAdapter = null;

    /**
     * Holds 1 only until onCreate replaces it with the stored guardian level; level 1 gets the
     * unrestricted layout.
     */
    public int userLevel = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shlevel);

        // The level must be read before initViews, because initViews chooses both the layout
        // branch and whether permissions are checked from it.
        userLevel = UserInfo.getInstance(this).guardianLv;

        initViews();
    }

    public final void initViews(){

        gotoMainButton = findViewById(R.id.shlevelpage_gotomain);
        gotoMainButton.setOnClickListener(this);

        titleView = findViewById(R.id.shlevelpage_title);

        rightImage = findViewById(R.id.shlevelpage_rightImage);
        leftImage = findViewById(R.id.shlevelpage_leftImage);
        title1 = findViewById(R.id.shlevelpage_title1);
        title2 = findViewById(R.id.shlevelpage_title2);
        middleLine = findViewById(R.id.shlevelpage_middleline);

        functionListView = findViewById(R.id.shlevelpage_gongneng_listview);
        functionListView.setDivider(null);
        permissionListView = findViewById(R.id.shlevelpage_permission_listview);
        permissionListView.setDivider(null);

        // Level 1 shows the full-freedom text and hides both lists and the divider; any other
        // level shows the plan text and both lists.
        if(userLevel == 1){
            title1.setText("家长对你充分信任，你拥有100%的手机使用自由哦~");
            title2.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
            leftImage.setVisibility(View.VISIBLE);
            gotoMainButton.setEnabled(true);
            functionListView.setVisibility(View.GONE);
            permissionListView.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        else {
            title1.setText("为了协助培养良好的习惯，家长会给你制定APP的使用计划哦~");
            title2.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.GONE);
            gotoMainButton.setEnabled(false);
            functionListView.setVisibility(View.VISIBLE);
            permissionListView.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
        }

        // Each flag starts true and is cleared only inside the required-level branch. Below
        // OpenPermissionActivity.requiredLevel, no rows are built, all six flags stay true, and
        // the check at the end enables the button.
        boolean canGetCallLogs = true;
        boolean canGetOverlay = true;
        boolean canGetMediaProjection = true;
        boolean canGetAdmin = true;
        boolean canGetCamera = true;
        boolean canCall = true;

        permissionItems = new LinkedList<>();
        planItems = new LinkedList<>();

        // Each missing grant clears its flag and appends one row in a fixed order: call log,
        // phone, screen capture, device admin, camera, overlay.
        if(userLevel >= OpenPermissionActivity.requiredLevel) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                canGetCallLogs = false;

                permissionItems.add(new PermissionItem(0, "获取通话记录"));
            }

            // The phone row appears if any one of the three call permissions is missing, and one
            // row covers all three.
            int callPh = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            int ansPh = ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS);
            int prOutgoing = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS);

            if(callPh != PackageManager.PERMISSION_GRANTED || ansPh != PackageManager.PERMISSION_GRANTED || prOutgoing != PackageManager.PERMISSION_GRANTED){
                canCall = false;

                permissionItems.add(new PermissionItem(0, "获取电话权限"));
            }

            // The screen-capture state is read from the "MediaProjection" preferences key "state",
            // with 0 as the default. Only 1 counts as granted, and only 0 adds a row.
            SharedPreferences sharedPreferences = this.getSharedPreferences("MediaProjection", Context.MODE_PRIVATE);
            int canScreenShot = sharedPreferences.getInt("state", 0);
            canGetMediaProjection = canScreenShot == 1;

            if(canScreenShot == 0) {
                permissionItems.add(new PermissionItem(canScreenShot, "获取捕获屏幕权限"));
            }

            canGetAdmin = DeviceUtils.isDeviceAdminActive(this);

            if(!canGetAdmin) {

                permissionItems.add(new PermissionItem(canGetAdmin?1:0, "激活设备管理器"));
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                canGetCamera = false;

                permissionItems.add(new PermissionItem(0, "获取相机权限"));
            }


            canGetOverlay = DeviceUtils.canDrawOverlays(this);
            if(!canGetOverlay) {
                permissionItems.add(new PermissionItem(canGetOverlay?1:0, "悬浮窗"));
            }

            // The four plan descriptions are shown only when permissions are checked, so below the
            // required level the plan list stays empty.
            planItems.add(new LevelItem("APP计划","危险APP被放进小黑屋，优秀APP被列为自由可用列表",R.drawable.protectlevel_yingyong_app));
            planItems.add(new LevelItem("一键呼救","遇到危险一键发起呼救，将呼救信息和实时位置发送给家长",R.drawable.protectlevel_yijian_hujiu));
            planItems.add(new LevelItem("亲情号码","孩子可在通讯列表中查看亲情号码，以及可拔打/接听的电话",R.drawable.protectlevel_qin_qing));
            planItems.add(new LevelItem("时间计划","家长根据你的上课时间，安排手机的使用时段。超出范围后手机进入锁屏状态哦~",R.drawable.protectlevel_shi_jian));
        }

        // This overrides the visibility set by the level branch above: with no missing
        // permissions, the list and the divider are hidden even for levels other than 1.
        if(permissionItems.size() == 0){
            permissionListView.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        else{
            permissionListView.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
        }

        // Only the permission list gets a click listener; plan rows are informational.
        permissionAdapter = new PermissionListAdapter(permissionItems,getLayoutInflater());
        permissionListView.setAdapter(permissionAdapter);
        permissionListView.setOnItemClickListener(this);

        planAdapter = new LevelListAdapter(planItems,getLayoutInflater());
        functionListView.setAdapter(planAdapter);


        // This final check overrides the setEnabled call in the level branch. For example, at
        // level 2 with everything granted, the branch disables the button and this check enables
        // it again.
        if(canGetCallLogs
                && canGetOverlay
                && canGetMediaProjection
                && canGetAdmin
                && canGetCamera
                && canCall
                ){

            gotoMainButton.setEnabled(true);
        }
        else {
            gotoMainButton.setEnabled(false);
        }
    }

    //刷新已授权的权限状态
    public void refreshState(){
        // Re-reads the guardian level on each call, so a level change is reflected without
        // recreating the activity.
        userLevel = UserInfo.getInstance(this).guardianLv;

        //load level settings
        if(userLevel == 1){
            title1.setText("家长对你充分信任，你拥有100%的手机使用自由哦~");
            title2.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
            leftImage.setVisibility(View.VISIBLE);
            gotoMainButton.setEnabled(true);
            functionListView.setVisibility(View.GONE);
            permissionListView.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);

            // The title moves down to 129 dp when the lists are hidden and up to 38 dp when they
            // are shown; dpToPx converts to pixels for the layout params.
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) titleView.getLayoutParams();
            lp.topMargin = DeviceUtils.dpToPx(129.0F,this);
            titleView.setLayoutParams(lp);
        }
        else {
            title1.setText("为了协助培养良好的习惯，家长会给你制定APP的使用计划哦~");
            title2.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.GONE);
            gotoMainButton.setEnabled(false);
            functionListView.setVisibility(View.VISIBLE);
            permissionListView.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) titleView.getLayoutParams();
            lp.topMargin = DeviceUtils.dpToPx(38.0F,this);
            titleView.setLayoutParams(lp);
        }

        boolean canGetCallLogs = true;
        boolean canGetOverlay = true;
        boolean canGetMediaProjection = true;
        boolean canGetAdmin = true;
        boolean canGetCamera = true;
        boolean canCall = true;

        LinkedList<PermissionItem> tempPermissionItems = new LinkedList<>();
        LinkedList<LevelItem> tempPlanItems = new LinkedList<>();

        // The fields point to the new lists before these are filled, so onItemClick indexes the
        // same list that the adapter receives below.
        planItems = tempPlanItems;
        permissionItems = tempPermissionItems;

        if(userLevel >= OpenPermissionActivity.requiredLevel) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                canGetCallLogs = false;

                tempPermissionItems.add(new PermissionItem(0, "获取通话记录"));
            }

            int callPh = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            // ANSWER_PHONE_CALLS exists only from Android O (API 26), so on older versions it is
            // treated as granted and cannot block the button.
            int ansPh = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) : PackageManager.PERMISSION_GRANTED;
            int prOutgoing = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS);

            if(callPh != PackageManager.PERMISSION_GRANTED || ansPh != PackageManager.PERMISSION_GRANTED || prOutgoing != PackageManager.PERMISSION_GRANTED){
                canCall = false;
                tempPermissionItems.add(new PermissionItem(0, "获取电话权限"));
            }

            // Here, screen capture counts as granted only while ScreenShotManager holds a live
            // projection, rather than by the stored preference used in initViews.
            if(ScreenShotManager.getInstance(getApplicationContext()).mediaProjection == null) {
                canGetMediaProjection = false;
                tempPermissionItems.add(new PermissionItem(0, "获取捕获屏幕权限"));
            }

            canGetAdmin = DeviceUtils.isDeviceAdminActive(this);

            if(!canGetAdmin) {
                tempPermissionItems.add(new PermissionItem(canGetAdmin?1:0, "激活设备管理器"));
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                canGetCamera = false;

                tempPermissionItems.add(new PermissionItem(0, "获取相机权限"));
            }

            canGetOverlay = DeviceUtils.canDrawOverlays(this);
            if(!canGetOverlay) {
                tempPermissionItems.add(new PermissionItem(canGetOverlay?1:0, "悬浮窗"));
            }

            tempPlanItems.add(new LevelItem("APP计划","危险APP被放进小黑屋，优秀APP被列为自由可用列表",R.drawable.protectlevel_yingyong_app));
            tempPlanItems.add(new LevelItem("一键呼救","遇到危险一键发起呼救，将呼救信息和实时位置发送给家长",R.drawable.protectlevel_yijian_hujiu));
            tempPlanItems.add(new LevelItem("亲情号码","孩子可在通讯列表中查看亲情号码，以及可拔打/接听的电话",R.drawable.protectlevel_qin_qing));
            tempPlanItems.add(new LevelItem("时间计划","家长根据你的上课时间，安排手机的使用时段。超出范围后手机进入锁屏状态哦~",R.drawable.protectlevel_shi_jian));
        }

        if(tempPermissionItems.size() == 0){
            permissionListView.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        else{
            permissionListView.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);
        }

        // The existing adapters are reused and given the new lists, so scroll position and click
        // listeners stay in place.
        permissionAdapter.setItems(permissionItems);
        planAdapter.setItems(planItems);

        if(canGetOverlay
                && canGetCallLogs
                && canGetMediaProjection
                && canGetAdmin
                && canGetCamera
                && canCall
                ){

            gotoMainButton.setEnabled(true);
        }
        else {
            gotoMainButton.setEnabled(false);
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Returning from a permission dialog, the overlay settings or the device-admin screen
        // resumes this activity, and the rows are rebuilt here with whatever is now granted.
        refreshState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the screen-capture intent from onItemClick; the grant is passed on
        // only when the result is OK and carries data, and ScreenShotManager keeps it for
        // refreshState to check.
        if (3 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null)
                    ScreenShotManager.getInstance(getApplicationContext()).onProjectionGranted(resultCode,data);
            }
        }

        // Created lazily so that repeated results share one main-thread Handler.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }

        // A second refresh one second after any result re-reads state that may not have been
        // updated yet when onResume ran.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        }, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The bounds check stops a stale or out-of-range id from throwing in get.
        if(id >= 0 && id < permissionItems.size()){

            PermissionItem permissionItem = permissionItems.get((int)id);
            // Rows with state 1 are treated as already done and do nothing.
            if(permissionItem.state == 1){
                //performed
                return;
            }

            int requestCode = -1;

            // The row title is the only link between a row and its request, so these strings must
            // match exactly those used to build the rows; an unmatched title leaves -1 and does
            // nothing.
            switch (permissionItem.title){
                case "获取通话记录":
                    requestCode = 0;
                    break;
                case "获取电话权限":
                    requestCode = 1;
                    break;
                case "悬浮窗":
                    requestCode = 2;
                    break;
                case "获取相机权限":
                    requestCode = 5;
                    break;
                case "获取捕获屏幕权限":
                    requestCode = 3;
                    break;
                case "激活设备管理器":
                    requestCode = 4;
                    break;
            }

            switch (requestCode){
                case 3:
                    //获取录屏Intent
                    Intent captureIntent = ((MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
                    // The system capture-consent screen returns through onActivityResult with
                    // request code 3.
                    startActivityForResult(captureIntent, requestCode);
                    break;

                case 4:
                    // Asks the user to enable MyDeviceAdminReceiver as device administrator, with
                    // an explanation string shown on the system screen.
                    ComponentName componentName = new ComponentName(this, MyDeviceAdminReceiver.class);
                    Intent intentAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intentAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,componentName);
                    intentAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活此设备管理员后可锁屏");
                    startActivityForResult(intentAdmin, requestCode);
                    break;

                case 0:
                {
                    int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
                    if (perm != PackageManager.PERMISSION_GRANTED) {

                        // Runtime permission requests show a system dialog; the rows update
                        // through refreshState when the activity resumes.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 2);
                    }
                }
                    break;

                case 5:
                {
                    int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (perm != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 5);
                    }
                }
                    break;

                case 2:
                    // Overlay permission is granted in a settings screen, not a dialog, so there
                    // is no result to handle here.
                    DeviceUtils.openOverlaySettings(this);
                    break;

                case 1:
                    int ph = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                    int ansPh = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) : PackageManager.PERMISSION_GRANTED;
                    int prOutgoing = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS);

                    // The permission set matches the check in refreshState: ANSWER_PHONE_CALLS is
                    // requested only on API 26 and up, where it exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (ph != PackageManager.PERMISSION_GRANTED || ansPh != PackageManager.PERMISSION_GRANTED || prOutgoing != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS}, 6);
                        }
                    } else {
                        if (ph != PackageManager.PERMISSION_GRANTED || prOutgoing != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS}, 6);
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the go-to-main button closes the activity, and it is enabled only when the final
        // check in refreshState passes.
        if(v.getId() == R.id.shlevelpage_gotomain) {
            finish();
        }
    }

    /**
     * Empty on purpose, so the back key cannot leave before the required permissions are granted.
     */
    @Override
    public void onBackPressed() {
    }
}
