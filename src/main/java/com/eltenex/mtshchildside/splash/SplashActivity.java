/*
 * Decides which screen follows launch. It first closes a duplicate launcher start when the app
 * already has a task, then shows the agreement dialog. Once the agreement is accepted, or was
 * accepted before, it checks three permissions. With all granted, it moves to the main screen, the
 * accessibility setup or login, depending on the stored bind state and
 * DeviceUtils.hasAllPermissions. Cancelling the dialog or denying any permission closes the
 * activity.
 */
package com.eltenex.mtshchildside.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import app.launch.UserInfo;
import app.util.DeviceUtils;
import app.util.DialogUtil;

import com.eltenex.mtshchildside.CommonUtil.LocationUtils;
import com.eltenex.mtshchildside.Login.LoginActivity;
import com.eltenex.mtshchildside.Login.OpenAccessibilityActivity;
import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;

import java.util.ArrayList;

public class SplashActivity extends Activity {
    /**
     * Set by the first goToNextScreen call. Later calls return at once, so at most one next screen
     * is started.
     */
    public boolean navigated = false;

    public final void goToNextScreen() {
        if (navigated) {
            return;
        }

        navigated = true;

        UserInfo userInfo = UserInfo.getInstance(this);
        // An isBind of 1 leads to the main screen only if DeviceUtils.hasAllPermissions agrees,
        // and to the accessibility screen otherwise. Any other value leads to login.
        if (userInfo.isBind == 1) {
            if (DeviceUtils.hasAllPermissions(this)) {
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
            } else {
                Intent openAccess = new Intent(this, OpenAccessibilityActivity.class);
                startActivity(openAccess);
            }
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }

        // Finishing removes the splash, so pressing back on the next screen does not return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();

        // A missing extra counts as 0. Any non-zero value skips the duplicate-launch check below.
        int isAppHuanxing = startIntent.getIntExtra("isAppHuanxing", 0);

        if (0 == isAppHuanxing) {
            // If this activity is not the task's root and the launcher's main intent started it,
            // the app already has a running task. The splash then closes so that task stays in
            // front instead of starting over.
            if (!isTaskRoot()) {
                Intent intent = this.getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    boolean isMainAction = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action);
                    if (isMainAction) {
                        finish();
                        return;
                    }
                }
            }
        }

        // Must run before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        //show SLA
        DialogUtil.showSlaDialog(this, new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                checkPermissions();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        //需要判断是否显示过SLA
        SharedPreferences slaSp = this.getSharedPreferences("popSLA", Context.MODE_PRIVATE);
        // The key defaults to 0 when it was never written, and only 1 goes straight to the checks.
        // The checks can also run from the dialog's confirm, which is why goToNextScreen has the
        // navigated guard.
        int sla = slaSp.getInt("sla", 0);
        if (sla == 1) {
            checkPermissions();
        }

    }

    //<editor-fold desc="权限检查代码">
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the one checkPermissions uses; other codes are ignored.
            case 1:
                // An empty result, as from an interrupted request, neither closes the activity nor
                // moves on, so the screen just waits.
                if (grantResults.length > 0 && permissions.length > 0) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        // Collects each denied permission. For example, results GRANTED, DENIED,
                        // GRANTED give one entry, and the activity closes.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            arrayList.add(permissions[i]);
                        }
                    }

                    //如果拒绝，则返回
                    if (arrayList.size() > 0) {
                        finish();
                    } else {
                        //全部允许了
                        goToNextScreen();
                    }
                }
                break;

            default:
                break;
        }
    }

    //检测权限
    public final void checkPermissions() {
        int hasReadPhoneState = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE);
        int hasWritePermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // If any one of the three is missing, all three are requested together under code 1.
        if (hasReadPhoneState != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED
                || hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            //没有这个权限，需要请求
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            //有这个权限，位置设置为可用
            LocationUtils.initLocation(SplashActivity.this);
            // Location setup runs only on this branch. After a request dialog,
            // onRequestPermissionsResult calls goToNextScreen without it.
            goToNextScreen();
        }
    }
    //</editor-fold>
}
