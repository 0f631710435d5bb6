/*
 * Hosts four settings pages as fragments in one frame and switches between them by index. The
 * pages not being shown are hidden rather than removed, so each keeps its instance and view. On
 * creation it reuses any page fragments the FragmentManager restored, then shows page 0. Child
 * pages call switchTo to navigate, and each sub-page's back button calls switchTo(0). A page is
 * created the first time its index is requested and is kept in its field afterwards. An empty
 * onBackPressed swallows the back key, so it does not close this activity.
 */
package com.eltenex.mtshchildside.SystemSetting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.eltenex.mtshchildside.R;

/*****************************************************************************
 *          -> 系统设置页面管理控制器
 *****************************************************************************/
public class SystemActivity extends AppCompatActivity {

    //Fragment控制器
    public FragmentManager fragmentManager;
    /**
     * Each page field stays null until its page is first shown or is recovered from the manager in
     * onCreate; the null check in switchTo decides between add and show.
     */
    public SystemSettingFragment systemFragment;
    public WifiSettingFragment wifiFragment;
    public PersonSettingFragment personFragment;
    public SysSettingFragment sysFragment;


    //隐藏除索引对应页面外的其他Fragment
    public final void hideOtherFragments(FragmentTransaction transaction,int index){
        // Index 0 keeps the main page visible; an index outside 0..3 hides every page that exists.
        if (systemFragment != null && index != 0){
            transaction.hide(systemFragment);
        }
        if (wifiFragment != null && index != 1){
            transaction.hide(wifiFragment);
        }
        if (personFragment != null && index != 2){
            transaction.hide(personFragment);
        }
        if (sysFragment != null && index != 3){
            transaction.hide(sysFragment);
        }
    }


    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager already holds the restored pages; they are reused, not
        // added again.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof SystemSettingFragment) {
                systemFragment = (SystemSettingFragment) fragment;
            } else if (fragment instanceof WifiSettingFragment) {
                wifiFragment = (WifiSettingFragment) fragment;
            } else if (fragment instanceof PersonSettingFragment) {
                personFragment = (PersonSettingFragment) fragment;
            } else if (fragment instanceof SysSettingFragment) {
                sysFragment = (SysSettingFragment) fragment;
            }
        }
        // Runs after the restore loop, so a restored main page is shown instead of a second copy
        // being added.
        switchTo(0);
    }


    //切换到索引对应的页面 Fragment
    //index    Fragment的索引,0-> 系统设置Fragment，1-> 网络设置Fragment， 2->个人设置Fragment， 3->系统设置Fragment
    public void switchTo(int index){
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (index){
            case 0:{
                hideOtherFragments(transaction,0);
                // On the first visit the page is created and added into system_frame; later visits
                // only show it, so its view and list state survive.
                if (systemFragment == null){
                    systemFragment = new SystemSettingFragment();
                    transaction.add(R.id.system_frame,systemFragment);
                }else {
                    transaction.show(systemFragment);
                }
            }
            break;

            case 1:{
                hideOtherFragments(transaction,1);
                if (wifiFragment == null){
                    wifiFragment = new WifiSettingFragment();
                    transaction.add(R.id.system_frame,wifiFragment);
                }else {
                    transaction.show(wifiFragment);
                }
            }
            break;

            case 2:{
                hideOtherFragments(transaction,2);
                if (personFragment == null){
                    personFragment = new PersonSettingFragment();
                    transaction.add(R.id.system_frame,personFragment);
                }else {
                    transaction.show(personFragment);
                }
            }
            break;

            case 3:{
                hideOtherFragments(transaction,3);
                if (sysFragment == null){
                    sysFragment = new SysSettingFragment();
                    transaction.add(R.id.system_frame,sysFragment);
                }else {
                    transaction.show(sysFragment);
                }
            }
            break;
        }
        // commitAllowingStateLoss lets a switch go through even after the activity state is saved,
        // accepting that such a change can be lost if the activity is recreated; an index outside
        // 0..3 commits a transaction that only hides pages.
        transaction.commitAllowingStateLoss();
    }

}
