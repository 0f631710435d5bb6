/*
 * Drives the main settings page: a header with the user's avatar and display name, and a list with
 * toggle rows plus rows that open the network, personal and system sub-pages. The toggle rows are
 * the flashlight and, when the device has an adapter, Bluetooth. onCreateView fetches the camera
 * and Bluetooth services before initViews builds the rows, because the Bluetooth row depends on
 * the adapter. refreshUser reloads the header and resyncs the Bluetooth toggle whenever the page
 * resumes or is shown again. Toggle changes arrive through the adapter's check listener and switch
 * the Bluetooth radio or the torch, using CameraManager on API 23 and later and the older Camera
 * class below that.
 */
package com.eltenex.mtshchildside.SystemSetting;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.launch.UserInfo;
import app.util.DeviceUtils;
import app.core.common.setting.SettingAdapter;
import app.core.common.setting.SettingItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/*********************************************************************
 *          -> 系统设置页面管理控制器
 *********************************************************************/
public class SystemSettingFragment extends Fragment implements AdapterView.OnItemClickListener, SettingAdapter.OnCheckListener{

    //界面绑定数据
    public ImageView imageView;
    public TextView nickname;
    public ListView listView;

    //数据绑定
    public LinkedList<SettingItem> items;
    public SettingAdapter adapter;

    //系统配置接口
    public CameraManager cameraManager;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Used only below API 23. It holds the camera opened for the torch until setFlashlight(false)
     * or onDestroy releases it.
     */
    public Camera camera = null;


    /**
     * Captured in onAttach; used as the Context for services, permissions and image loading, and
     * to switch pages.
     */
    public SystemActivity activity;



    //界面初始化
    public final void initViews(View view){
        //用户头像
        imageView = view.findViewById(R.id.system_imageView);
        //昵称
        nickname = view.findViewById(R.id.system_nickname);

        //系统配置
        listView = view.findViewById(R.id.system_listview);
        // Row order here sets the positions used by onItemClick and onItemChecked; the Bluetooth
        // row may be absent, which shifts the rows after it by one.
        items = new LinkedList<SettingItem>();
        items.add(new SettingItem("手电筒", R.drawable.systemsettiing_shou_dian, 0, 0, ""));
        // Added only when the device has a Bluetooth adapter; its initial state comes from whether
        // the radio is on now.
        if (bluetoothAdapter != null){
            items.add(new SettingItem("蓝牙", R.drawable.systemsettiing_lan_ya, bluetoothAdapter.isEnabled()?1:0, 0, ""));
        }
        items.add(new SettingItem("无线和网络", R.drawable.systemsettiing_wuxian_wangluo, 0, 1, ""));
        items.add(new SettingItem("个人设置", R.drawable.systemsettiing_geren_shezhi, 0, 1, ""));
        items.add(new SettingItem("系统设置", R.drawable.systemsettiing_xitong_shezhi, 0, 1, ""));

        adapter = new SettingAdapter(items,getLayoutInflater());
        // Registers this fragment to receive the toggle events that drive onItemChecked.
        adapter.setOnCheckListener(this);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SystemActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_systemsetting,container,false);
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth, which leaves the Bluetooth row
        // out in initViews.
        bluetoothAdapter = bluetoothManager.getAdapter();
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the torch's camera below API 23 is not left open for other apps
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This page is hidden, not removed, while a sub-page is shown, so onResume does not run on
        // return; this refreshes the header and toggles when it becomes visible again.
        if (!hidden){
            refreshUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }

    //更新用户信息和开关状态
    public final void refreshUser(){
        UserInfo userInfo = UserInfo.getInstance(activity);

        // A non-empty URL is loaded by Glide with 13 dp rounded corners and the default avatar as
        // placeholder; otherwise a built-in avatar is chosen by sex, where 1 picks one image and
        // any other value picks the placeholder image.
        if (userInfo.headImageUrl.length() > 0){
            RequestOptions options=new RequestOptions();
            options.placeholder(R.drawable.mypage_toux_nv);
            RequestOptions.circleCropTransform();
            options.transforms(new RoundedCorners(DeviceUtils.dpToPx(13.0F, activity)));
            Glide.with(activity)
                    .load(userInfo.headImageUrl)
                    .apply(options)
                    .into(imageView);
        }else if(userInfo.sex == 1){
            imageView.setImageResource(R.drawable.mypage_toux_nan);
        }else{
            imageView.setImageResource(R.drawable.mypage_toux_nv);
        }

        nickname.setText(userInfo.getDisplayName());

        // Only rows of type 0 are resynced; the Bluetooth row is matched by title, and it exists
        // only when bluetoothAdapter is non-null, so the call below never reaches a null adapter.
        for (int i = 0;i<items.size();i++){
            SettingItem item = items.get(i);

            if (item.type != 0) continue;

            switch (item.title){
                case "蓝牙": {
                    item.state = (bluetoothAdapter.isEnabled() ? 1 : 0);
                }
                break;

                default:
                    break;
            }
        }

        adapter.updateItems(items);

    }

    //listView的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position > items.size()-1) return;

        SettingItem item = items.get(position);
        if (item == null) return;

        // Only the three navigation rows react to a tap; the toggle rows fall through, since their
        // changes come through onItemChecked. Indexes 1, 2 and 3 are the network, personal and
        // system sub-pages in SystemActivity.
        switch (item.title){
            case "无线和网络":{ //切换到网络设置首页
                activity.switchTo(1);
            }
            break;

            case "个人设置":{ //切换到个人设置首页
                activity.switchTo(2);
            }
            break;

            case "系统设置":{ //切换到系统设置首页
                activity.switchTo(3);
            }
            break;
        }
    }


    //listView的CheckBox的点击事件
    @Override
    public void onItemChecked(CompoundButton buttonView, boolean isChecked, int position) {
        if (position < 0 || position > items.size()-1) return;

        SettingItem item = items.get(position);
        if (item == null) return;

        // Dispatches on the row title, so the title text here must match initViews exactly.
        switch (item.title){
            case "蓝牙":{
                // enable and disable only request the change; the resulting state is read back
                // from isEnabled the next time refreshUser runs.
                if (bluetoothAdapter != null){
                    if (isChecked == false)
                        bluetoothAdapter.disable();
                    else
                        bluetoothAdapter.enable();
                }
            }
            break;

            case "手电筒":{     //打开关闭手电筒
                setFlashlight(isChecked);
            }
            break;

        }
    }

    //设置手电筒的开关
    public final void setFlashlight(boolean enable){
        if (!enable){
            // API 23 and later switch the torch through CameraManager without opening the camera;
            // failures, such as an unavailable camera id, are only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try {
                    cameraManager.setTorchMode("0", false);//关闭闪光灯
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // Below API 23 the camera permission is checked first; when it is missing, a
                // request with code 1 is made and this call returns without changing the torch.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                }

                // Releasing the held camera turns the torch off and frees the camera for other
                // apps; when no camera is held there is nothing to do.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try {
                    cameraManager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // The torch is only driven when the system lists the camera flash feature among
                // its available features.
                FeatureInfo[] infos = activity.getPackageManager().getSystemAvailableFeatures();
                for (FeatureInfo info : infos) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) { // 判断设备是否支持闪光灯
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA}, 1);
                            return;
                        }
                        // Reuses the camera held from an earlier call instead of opening it again
                        // while it is still held.
                        if (camera == null) {
                            camera = Camera.open();
                        }
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        // The camera stays open with preview running until setFlashlight(false)
                        // or onDestroy releases it.
                        camera.startPreview();
                    }
                }
            }
        }
    }

}
