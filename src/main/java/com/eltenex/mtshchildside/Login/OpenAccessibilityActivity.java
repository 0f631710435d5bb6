/*
 * Each onResume recomputes the missing permissions, shows the first one, and moves on to
 * MainActivity once none remain. A click opens that permission's settings page, and for anything
 * but the overlay it first asks LockScreenService to show a guide strip. guideShown records the
 * request, so the next onResume, on return from settings, asks the service to remove the strip.
 */
package com.eltenex.mtshchildside.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.adapter.PermissionItem;

import com.eltenex.mtshchildside.LockScreen.LockScreenService;
import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * After binding: asks for the accessibility service (and the overlay and usage access that
 * hasAllPermissions also wants) one at a time, with a guide strip over the settings screen; goes
 * on to MainActivity once all are granted.
 */
public class OpenAccessibilityActivity extends Activity implements View.OnClickListener {
    public TextView desText;
    /**
     * Title of the first missing permission, set in onResume and read by onClick; it also serves
     * as the key for openSetting.
     */
    public String next;
    public boolean guideShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openaccessibility);
        desText = findViewById(R.id.openaccess_des);
        findViewById(R.id.openaccess_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the strip is removed only once per trip to settings.
        if (guideShown) {
            guideShown = false;
            startService(new Intent(this, LockScreenService.class).setAction("unshowAccessWindow"));
        }
        LinkedList<PermissionItem> missing = OpenPermissionActivity.missingPermissions(this);
        if (missing.isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // missingPermissions puts the overlay first, so it is always asked for before the others.
        next = missing.getFirst().title;
        desText.setText("为了守护功能正常使用，请开启「" + next + "」");
    }

    @Override
    public void onClick(View v) {
        // The overlay permission is itself what the strip needs, so no strip is requested while it
        // is missing.
        if (!OpenPermissionActivity.OVERLAY.equals(next)) {
            guideShown = true;
            startService(new Intent(this, LockScreenService.class).setAction("accesswindow")
                    .putExtra("text", "找到「" + getString(R.string.app_name) + "」，打开" + next));
        }
        OpenPermissionActivity.openSetting(this, next);
    }
}
