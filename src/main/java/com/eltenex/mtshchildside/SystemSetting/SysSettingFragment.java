/*
 * Shows the system settings sub-page, a one-row list whose only entry opens the platform's device
 * information screen. Like its sibling pages, it captures the hosting SystemActivity in onAttach
 * and rebuilds its rows in initViews on every view creation. Its back button returns to the main
 * page through switchTo(0).
 */
package com.eltenex.mtshchildside.SystemSetting;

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
 *          -> 系统设置控制器
 ***************************************************************************/
public class SysSettingFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Captured in onAttach by casting the context, so the host must be a SystemActivity.
     */
    public SystemActivity activity;

    //界面绑定数据
    public RelativeLayout backLayout;
    public ListView listView;

    public LinkedList<SettingItem> items;
    public SettingAdapter adapter;

    //界面初始化
    public final void initViews(View view){
        //返回按钮
        backLayout = view.findViewById(R.id.relayout_back);
        backLayout.setOnClickListener(this);

        listView = view.findViewById(R.id.syssetting_listview);

        //数据源
        items = new LinkedList<SettingItem>();
        // The only row; onItemClick dispatches on this exact title text, so changing it here means
        // changing the case label too.
        items.add(new SettingItem("关于手机", R.drawable.systemsettiing_guanyu_shouji, 0, 1, ""));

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
        View view = inflater.inflate(R.layout.activity_systemsettingpage,container,false);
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
                // Shows the main page and hides this one; the fragment instance stays in the
                // manager.
                activity.switchTo(0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps position inside 0..size-1; with one row, only position 0 passes.
        if (position < 0 || position > items.size()-1) return;

        SettingItem item = items.get(position);
        if (item == null) return;

        switch (item.title){
            case "关于手机":{
                // Opens the platform's device information screen through the standard Settings
                // action.
                Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                activity.startActivity(intent);
            }
            break;

        }
    }

}
