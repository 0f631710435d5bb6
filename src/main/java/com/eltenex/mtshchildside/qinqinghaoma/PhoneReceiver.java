package com.eltenex.mtshchildside.qinqinghaoma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.family.FamilyPhoneManager;
import app.util.DeviceUtils;

//拦截电话
public class PhoneReceiver extends BroadcastReceiver {
    public TelephonyManager telephonyManager;

    public PhoneReceiver() {
    }

    //处理电话广播
    public final void handlePhoneState(Context context, Intent intent) {
        // The call state is read from the system service, not from the intent's extras.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //获取电话状态
        int status = telephonyManager.getCallState();

        switch (status) {
            // Only the ringing state is acted on; every other state has no effect.
            case TelephonyManager.CALL_STATE_RINGING:
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                //拦截骚扰电话
                FamilyPhoneManager manager = FamilyPhoneManager.getInstance(context);
                // With interception on (status 1), an incoming number not in phoneNumbers is hung
                // up. The match is on the exact string, so a differently formatted number counts
                // as absent. A ringing broadcast without the number (Android 9+ sends one, besides the
                // numbered one when READ_CALL_LOG is granted) is skipped: it would end family calls.
                if (incomingNumber != null && manager.interceptHarassmentOpenStatus == 1 && !manager.phoneNumbers.contains(incomingNumber)) {
                    //挂断电话
                    DeviceUtils.endCall(context);
                }
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String action = intent.getAction();

        // Only outgoing-call and phone-state broadcasts are handled; other actions are ignored.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            //拨打电话
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            //拦截骚扰电话
            FamilyPhoneManager manager = FamilyPhoneManager.getInstance(context);
            // Outgoing calls follow the same rule as incoming ones. With interception on, dialing
            // a number outside the family list ends the call.
            if (manager.interceptHarassmentOpenStatus == 1 && !manager.phoneNumbers.contains(phoneNumber)) {
                //挂断电话
                DeviceUtils.endCall(context);
            }

        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action))
            handlePhoneState(context,intent);
    }
}
