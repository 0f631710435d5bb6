/*
 * Runs as a foreground service and logs screen-on sessions per day in the ScreenUse prefs. A
 * receiver registered in onCreate turns SCREEN_ON into startSession and SCREEN_OFF into
 * endSession. onCreate also opens a session if the screen is already on. Session i of a day is
 * open while its start key exists without its duration key. startSession appends the next index,
 * endSession closes only the latest, and all writes commit synchronously.
 */
package com.eltenex.mtshchildside.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.R;


/**
 * Keep-alive foreground service that records today's screen sessions in prefs ScreenUse:
 * screenOn_<day> (count), screenOn_lastTime_<i>_<day> (start ms), screenDuration_<i>_<day> (ms,
 * absent while the session is open).
 */
public class OnePixelService extends Service {
    private static final String CHANNEL_ID = "protect_service";

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                startSession(System.currentTimeMillis());
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                endSession();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification with id 1 makes this a foreground service before any other work.
        startForeground(1, buildNotification());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        // started while the screen is on: open a session unless one is already open today
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The open-session check avoids a second open session, for example when the service is
        // recreated while the screen stays on.
        if (pm != null && pm.isInteractive() && !hasOpenSession()) {
            startSession(System.currentTimeMillis());
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Notification channels exist only from API 26; on older versions the builder takes no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "守护服务", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.protectlevel_shi_jian)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("守护中")
                .setOngoing(true)
                .build();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("ScreenUse", Context.MODE_PRIVATE);
    }

    /**
     * Open means today's count is above zero and the latest session has no duration yet, for
     * example count 3 with screenDuration_3 for today absent.
     */
    private boolean hasOpenSession() {
        long day = DeviceUtils.getTodayYearMonthDay();
        int count = prefs().getInt(String.format("screenOn_%d", day), 0);
        return count > 0 && !prefs().contains(String.format("screenDuration_%d_%d", count, day));
    }

    private void startSession(long start) {
        long day = DeviceUtils.getTodayYearMonthDay();
        // The new index is count + 1: with 2 sessions today, session 3 gets this start time.
        int count = prefs().getInt(String.format("screenOn_%d", day), 0) + 1;
        prefs().edit().putInt(String.format("screenOn_%d", day), count)
                .putLong(String.format("screenOn_lastTime_%d_%d", count, day), start)
                .commit();
    }

    private void endSession() {
        long day = DeviceUtils.getTodayYearMonthDay();
        int count = prefs().getInt(String.format("screenOn_%d", day), 0);
        // A screen off from 23:50 to 00:10 finds no session today, so a session 1 starting at
        // midnight is created and closed with a 10-minute duration.
        if (count == 0) {
            // the session began before midnight: count today's part from midnight
            startSession(DeviceUtils.getTodayMillisAtHour(0));
            count = 1;
        } else if (prefs().contains(String.format("screenDuration_%d_%d", count, day))) {
            return; // no open session
        }
        // If the start time is missing, the current time is used and the duration comes out as 0.
        long start = prefs().getLong(String.format("screenOn_lastTime_%d_%d", count, day), System.currentTimeMillis());
        prefs().edit().putLong(String.format("screenDuration_%d_%d", count, day), System.currentTimeMillis() - start).commit();
    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
