/*
 * Shows the personal settings sub-page as a list of rows, and opens the matching platform settings
 * screen when a row is tapped. initViews builds the row list and its adapter each time the view is
 * created. onItemClick looks up the tapped row by position and then dispatches on its title text.
 * The back button returns to the main page through the hosting SystemActivity, which onAttach
 * captures. Rows that open an explicit component catch the missing-activity exception, so on those
 * rows the tap has no effect.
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

import app.util.DeviceUtils;
import app.core.common.setting.SettingAdapter;
import app.core.common.setting.SettingItem;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/***************************************************************************
 *         -> 个人设置页面控制器
 ***************************************************************************/
public class PersonSettingFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Set in onAttach by a cast, so this fragment can only be attached to a SystemActivity; any
     * other host throws ClassCastException there.
     */
    public SystemActivity activity;

    //界面绑定数据
    public RelativeLayout backLayout;
    public ListView listView;

    /**
     * Row models in display order; onItemClick relies on list position N matching element N here.
     */
    public LinkedList<SettingItem> items;
    public SettingAdapter adapter;


    //界面初始化
    public final void initViews(View view){
        //返回按钮
        backLayout = view.findViewById(R.id.relayout_back);
        backLayout.setOnClickListener(this);

        listView = view.findViewById(R.id.personsetting_listview);

        //数据源
        items = new LinkedList<SettingItem>();
        items.add(new SettingItem("声音和振动设置", R.drawable.systemsettiing_shengyin_shezhi, 0, 1, ""));
        items.add(new SettingItem("显示设置", R.drawable.systemsettiing_xianshi_shezhi, 0, 1, ""));
        // The call settings row is left out when the manufacturer string equals this fixed value,
        // so the language row then sits at position 2 instead of 3; dispatching by title keeps
        // taps correct either way.
        if (!DeviceUtils.getManufacturer().equals("vivo")){
            items.add(new SettingItem("通话设置", R.drawable.systemsettiing_tonghua_shezhi, 0, 1, ""));
        }
        items.add(new SettingItem("语言和键盘", R.drawable.systemsettiing_yuyan_jianpan, 0,1, ""));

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
        View view = inflater.inflate(R.layout.activity_systempersonsetting,container,false);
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
                // Index 0 is the main settings page; switchTo hides this fragment rather than
                // removing it.
                activity.switchTo(0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects positions outside 0..size-1, so get cannot throw IndexOutOfBoundsException.
        if (position < 0 || position > items.size()-1) return;

        SettingItem item = items.get(position);
        if (item == null) return;

        // The case labels must match the titles added in initViews character for character; a row
        // whose title matches no case does nothing when tapped.
        switch (item.title){
            case "声音和振动设置":{
                Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                activity.startActivity(intent);
            }
            break;

            case "显示设置":{
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                activity.startActivity(intent);
            }
            break;

            case "通话设置":{
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_MAIN);
                // Opens an explicit component; a device that lacks it makes startActivity throw
                // ActivityNotFoundException, and the tap then does nothing.
                intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.CallFeaturesSetting"));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;

            case "语言和键盘":{
                // The constructor argument becomes the intent's action, and setAction below
                // replaces it with ACTION_MAIN, so the launched intent carries only the main
                // action and the explicit component.
                Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
                // Also an explicit component, caught the same way on devices that lack it.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"));
                intent.setAction(Intent.ACTION_MAIN);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

    }


}
