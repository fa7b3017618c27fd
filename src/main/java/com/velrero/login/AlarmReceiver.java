/*
 * Reacts to a broadcast with one action by posting a status-bar notification that opens
 * UpdateActivity, but only when the game is not in front. onReceive logs the extras, runs
 * checkRunning to refresh the static isRunning flag, then calls addAppNotify. The notification id
 * also serves as the PendingIntent request code. So different ids give separate notifications,
 * while a repeated id replaces the earlier one.
 */
package com.velrero.login;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.jaldetix.thisiswar.pw.R;
import com.jaldetix.update.UpdateActivity;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiver";

	/**
	 * Written by checkRunning and read right after it in onReceive. Because it is static, it holds
	 * the result of whichever check ran last.
	 */
	static boolean isRunning = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));


		if ("android.alarm.noti.action".equals(intent.getAction())) {

			String body = intent.getStringExtra("body");

			// The interval defaults to 4000 and is only logged.
			int interval = intent.getIntExtra("Interval", 4000);
			// The id defaults to 0, so alarms without an id share one notification slot.
			int id = intent.getIntExtra("id", 0);
			Log.e("Notification", "Alarm clock");
			Log.e("Notification", body);
			Log.e("Notification", String.valueOf(interval));
			checkRunning(context);

			// only notify while the game is not in the foreground
			if (!isRunning) {
					addAppNotify(context, body, id);

			}
		}
	}

	public static void addAppNotify(final Context context, final String msg,
			final int addiStyle) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, msg,
				System.currentTimeMillis());
		String appName = context.getString(R.string.app_name);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;


		Log.e("Notification", " addAppNotify Alarm clock");
		Log.e("Notification", msg);
		Log.e("Notification", String.valueOf(addiStyle));

		Intent mainSpIntent = new Intent(context, UpdateActivity.class);
		// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP closes
		// activities above an existing UpdateActivity instead of stacking a new one.
		mainSpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent newPending = PendingIntent.getActivity(context,
				addiStyle, mainSpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, appName, msg, newPending);
		notificationManager.notify(addiStyle, notification);

	}

	public static void checkRunning(final Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched. The app counts as running when that task's top or base
		// activity belongs to its package.
		java.util.List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		// Android 5 and later list only this app's own tasks: none at all means not running.
		if (tasks.isEmpty()) {
			isRunning = false;
			return;
		}
		ActivityManager.RunningTaskInfo TaskInfo = tasks.get(0);
		String MY_PKG_NAME = "com.jaldetix.thisiswar.pw";
		if (TaskInfo.topActivity.getPackageName().equals(MY_PKG_NAME)
				|| TaskInfo.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
			isRunning = true;
		} else {

			isRunning = false;
		}

	}

	/**
	 * The notification id extra is stored as an int, so it is read with getInt. Every other key is
	 * read with getString, which gives null for values that are not strings.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
