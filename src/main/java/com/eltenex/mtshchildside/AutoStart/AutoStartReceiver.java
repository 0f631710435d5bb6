/*
 * After a reboot, rebases the step counters in the "StepsInfo" preferences so that today's total
 * carries on from zero. It rewrites one hourly offset, then opens SplashActivity.
 */
package com.eltenex.mtshchildside.AutoStart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.splash.SplashActivity;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			SharedPreferences sp = context.getSharedPreferences("StepsInfo", Context.MODE_PRIVATE);

			String key = String.format("offsetkey_%d", DeviceUtils.getTodayYearMonthDay());
			int current = sp.getInt("currentStep", 0);
			// The steps already counted today are the stored cumulative reading minus today's
			// offset. For example, a reading of 5000 and an offset of 3000 give 2000.
			int todaySteps = current - sp.getInt(key, 0);
			sp.edit().putInt("currentStep", 0).commit();
			// The counter restarts at 0, so the offset is stored as the negative of today's steps.
			// With the numbers above the offset becomes -2000, and a later reading of 100 gives
			// 100 - (-2000) = 2100 for today.
			sp.edit().putInt(key, -todaySteps).commit();

			// 查找今天未记录的小时，修正其上一小时的偏移量
			for (int i = 1; i <= 24; ++i) {
				String hourOffsetKey = String.format("hourSkey_%d_%d", i, DeviceUtils.getTodayYearMonthDay());
				int todayAlreadyRecordedId = sp.getInt(hourOffsetKey, 0);

				int dateForId = (int) DeviceUtils.getTodayYearMonthDay();
				if (todayAlreadyRecordedId == 0) {
					int lastHourPosition = i - 1;
					if (lastHourPosition == 0) {
						lastHourPosition = 24;
						dateForId = (int) DeviceUtils.getYesterdayYearMonthDay();
					}
					String offsetKeyHour = String.format("offkey_%d_%d", lastHourPosition, dateForId);
					int lastHourOffset = sp.getInt(offsetKeyHour, -1);
					if (lastHourOffset > 0) {
						sp.edit().putInt(offsetKeyHour, -(current - lastHourOffset)).commit();
						break;
					}
				}
			}
			Intent mIntent = new Intent(context, SplashActivity.class);
			// A receiver has no activity task of its own, so NEW_TASK is needed to start an
			// activity from here.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}

	}
}
