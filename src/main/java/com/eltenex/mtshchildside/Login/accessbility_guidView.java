package com.eltenex.mtshchildside.Login;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.util.DeviceUtils;

/** The guide strip LockScreenService lays over the system settings: white text on a dark band. */
public class accessbility_guidView extends TextView {

    public accessbility_guidView(Context context) {
        super(context);
        setBackgroundColor(0xE6333333);
        setTextColor(0xFFFFFFFF);
        setTextSize(16);
        setGravity(Gravity.CENTER);
        int pad = DeviceUtils.dpToPx(16, context);
        setPadding(pad, pad, pad, pad);
    }
}
