package app.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.family.FamilyPhoneManager;
import app.plan.PlanManager;

import com.eltenex.mtshchildside.LockScreen.LockScreenService;

/**
 * Acts on a push message ("family_number", "lock", "unlock", "plan"), then re-sends every message
 * as the local broadcast com.eltenex.mtshchildside.MESSAGE_RECEIVED_ACTION (extras message, extras).
 */
public class PushMessageHandler {
    public static final String MESSAGE_RECEIVED_ACTION = "com.eltenex.mtshchildside.MESSAGE_RECEIVED_ACTION";
    private static PushMessageHandler instance;
    private Context context;

    public static synchronized PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handle(final String message, final String extras) {
        if ("family_number".equals(message)) {
            // the broadcast waits for the new numbers, so receivers see them
            FamilyPhoneManager.getInstance(context).fetchFromServer(new FamilyPhoneManager.FamilyPhoneCallback() {
                @Override
                public void onSuccess() {
                    broadcast(message, extras);
                }

                @Override
                public void onFailure() {
                    broadcast(message, extras);
                }
            });
            return;
        }
        if ("lock".equals(message) || "unlock".equals(message)) {
            startLockScreenService(message);
        } else if ("plan".equals(message)) {
            PlanManager.getInstance(context).fetchPlan(new Runnable() {
                @Override
                public void run() {
                    startLockScreenService("updateUI");
                }
            });
        }
        broadcast(message, extras);
    }

    private void startLockScreenService(String action) {
        Intent intent = new Intent(context, LockScreenService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    private void broadcast(String message, String extras) {
        Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
        intent.putExtra("message", message);
        intent.putExtra("extras", extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
