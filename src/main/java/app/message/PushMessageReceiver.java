package app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's delivery: the real push SDK is not part of this project. A push
 * arrives as broadcast com.eltenex.mtshchildside.PUSH_MESSAGE with string extras "message" and
 * "extras" (e.g. adb shell am broadcast -n com.eltenex.mtshchildside/app.message.PushMessageReceiver
 * -a com.eltenex.mtshchildside.PUSH_MESSAGE --es message plan), handed to PushMessageHandler.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessageHandler handler = PushMessageHandler.getInstance();
        handler.setContext(context);
        handler.handle(intent.getStringExtra("message"), intent.getStringExtra("extras"));
    }
}
