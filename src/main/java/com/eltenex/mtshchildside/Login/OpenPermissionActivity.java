/*
 * Lists the permissions still missing and opens the matching settings screen when a row is tapped.
 * missingPermissions and openSetting are shared with OpenAccessibilityActivity. The list is
 * rebuilt on every resume, so a permission granted in settings drops out on return. Row titles
 * double as keys, because openSetting picks the screen by comparing a title with the constants.
 */
package com.eltenex.mtshchildside.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.adapter.PermissionItem;
import app.ui.adapter.PermissionListAdapter;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Lists what DeviceUtils.hasAllPermissions still misses; each row opens its setting. Closes once
 * all are granted; Back does nothing.
 */
public class OpenPermissionActivity extends Activity implements AdapterView.OnItemClickListener {
    /** Guardian level from which changeLevelActivity checks permissions. */
    public static int requiredLevel = 2;

    /**
     * Each constant is both the text shown to the user and the key openSetting matches on.
     */
    static final String OVERLAY = "悬浮窗权限";
    static final String ACCESSIBILITY = "无障碍服务";
    static final String USAGE = "使用情况访问权限";

    public LinkedList<PermissionItem> items = new LinkedList<>();
    public PermissionListAdapter adapter;

    /** The missing ones, overlay first (the settings guide strip needs it). */
    static LinkedList<PermissionItem> missingPermissions(Context context) {
        LinkedList<PermissionItem> list = new LinkedList<>();
        boolean overlay = DeviceUtils.canDrawOverlays(context);
        boolean usage = DeviceUtils.hasUsageStatsPermission(context);
        boolean access = DeviceUtils.isAccessibilityServiceEnabled(context);
        // Order is overlay, accessibility, usage; each missing permission adds one item.
        if (!overlay) list.add(new PermissionItem(0, OVERLAY));
        if (!access) list.add(new PermissionItem(0, ACCESSIBILITY));
        if (!usage) list.add(new PermissionItem(0, USAGE));
        return list;
    }

    static void openSetting(Activity activity, String title) {
        if (OVERLAY.equals(title)) {
            DeviceUtils.openOverlaySettings(activity);
        } else {
            // Any title other than the overlay or accessibility ones, including unknown titles,
            // opens the usage access screen.
            activity.startActivity(new Intent(ACCESSIBILITY.equals(title) ? Settings.ACTION_ACCESSIBILITY_SETTINGS : Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openpermission);
        ListView listView = findViewById(R.id.openpermission_listview);
        // The adapter starts with the empty list; onResume supplies the real items.
        adapter = new PermissionListAdapter(items, getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // items is reassigned so onItemClick reads the same list just handed to the adapter.
        items = missingPermissions(this);
        // When everything is granted the screen closes itself, which is its only way out.
        if (items.isEmpty()) {
            finish();
            return;
        }
        adapter.setItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openSetting(this, items.get(position).title);
    }

    /**
     * An empty body swallows Back, so the screen closes only through the check in onResume.
     */
    @Override
    public void onBackPressed() {
    }
}
