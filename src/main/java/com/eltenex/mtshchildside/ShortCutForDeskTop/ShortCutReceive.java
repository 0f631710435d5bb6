/*
 * Declares a broadcast receiver whose onReceive accepts any broadcast and does nothing with it.
 */
package com.eltenex.mtshchildside.ShortCutForDeskTop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortCutReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
