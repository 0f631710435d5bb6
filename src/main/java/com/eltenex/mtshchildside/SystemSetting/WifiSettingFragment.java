/*
 * Shows the wireless and network sub-page, a list of four rows that each open a platform settings
 * screen: mobile data, Wi-Fi, hotspot tethering and Bluetooth. onAttach captures the hosting
 * SystemActivity, and initViews rebuilds the rows and adapter on each view creation. The back
 * button returns to the main page through switchTo(0). A tap is mapped from list position to row
 * and dispatched on the row's title text.
 */
package com.eltenex.mtshchildside.SystemSetting;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.common.setting.SettingAdapter;
import app.core.common.setting.SettingItem;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/***************************************************************************
 *         -> 无线设置控制器
 ***************************************************************************/
public class WifiSettingFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Set by casting the context in onAttach; the host must be a SystemActivity.
     */
    public SystemActivity activity;

    //界面绑定数据
    public RelativeLayout backLayout;
    public ListView listView;

    /**
     * Rows in display order; position N in the list is element N here.
     */
    public LinkedList<SettingItem> items;
    public SettingAdapter adapter;

    //界面初始化
    public final void initViews(View view){
        //返回按钮
        backLayout = view.findViewById(R.id.relayout_back);
        backLayout.setOnClickListener(this);

        listView = view.findViewById(R.id.networksetting_listview);

        //数据源
        items = new LinkedList<SettingItem>();
        items.add(new SettingItem("移动网络设置", R.drawable.systemsettiing_yidong_wangluo, 0, 1, ""));
        items.add(new SettingItem("WLAN设置", R.drawable.systemsettiing_wlan_shezhi, 0, 2, ""));
        items.add(new SettingItem("个人热点", R.drawable.systemsettiing_geren_redian, 0, 1, ""));
        items.add(new SettingItem("蓝牙设置", R.drawable.systemsettiing_lanya_shezhi, 0, 1, ""));

        adapter = new SettingAdapter(items,getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SystemActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_networksetting,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.relayout_back:
                // Shows the main page and hides this one, keeping this fragment for the next
                // visit.
                activity.switchTo(0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps position within 0..size-1 before get.
        if (position < 0 || position > items.size()-1) return;

        SettingItem item = items.get(position);
        if (item == null) return;

        // Case labels must equal the titles set in initViews; an unmatched title makes the tap do
        // nothing.
        switch (item.title){
            case "移动网络设置":{
                // Uses the standard data roaming settings action for the mobile network row.
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                activity.startActivity(intent);
            }
            break;

            case "WLAN设置":{
                // Opens the platform Wi-Fi settings screen through its standard action.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivity(intent);
            }
            break;

            case "个人热点":{
                // Starts as an intent with no action; the main action, default category and
                // explicit component set below decide what starts.
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_MAIN);
                // Uses an explicit component with a nested class name; a device that lacks it makes
                // startActivity throw ActivityNotFoundException, and the tap then does nothing.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;

            case "蓝牙设置":{// 打开蓝牙设置界面
                // Unlike the toggle on the main page, this only opens the platform Bluetooth
                // settings screen.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                activity.startActivity(intent);
            }
            break;

        }

    }


}
