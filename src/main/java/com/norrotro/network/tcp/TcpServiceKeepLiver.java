/*
 * Starts and stops TcpService and keeps a wakeup alarm that sends ACTION_START to TcpReceiver.
 * TcpReceiver starts the service and rearms the alarm, so the service is restarted if needed every
 * 30 to 35 minutes until stopTcpService cancels the cycle.
 */
package com.norrotro.network.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.norrotro.network.Constants;

import java.util.Random;

public class TcpServiceKeepLiver {
	// 自动检查服务30分钟
	public static final int AUTO_CHECK_RUNNING_INTERVAL = 30 * 60 * 1000;

	// 随机偏差5分钟
	public static final int MAX_OFFSET = 5 * 60 * 1000;
	private static final String TAG = TcpServiceKeepLiver.class.getSimpleName();

	public static String SHARED_PRFERENCE_NAME = "token_storage";
	public static String KEY_TOKEN = "key_token";

	public static void startTcpService(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TcpService.class);
		context.startService(intent);
		startDaemon(context);
	}

	public static void startTcpService(Context context, Intent intent) {
		// The copy keeps the incoming action and extras but targets TcpService explicitly.
		Intent intent1 = new Intent(intent);
		intent1.setClass(context, TcpService.class);
		context.startService(intent1);
		startDaemon(context);
	}

	public static void stopTcpService(Context context) {
		context.stopService(new Intent(context, TcpService.class));
		stopDaemon(context);
	}

	public static void startDaemon(Context context) {
		Intent alarmIntent = new Intent(context, TcpReceiver.class);
		alarmIntent.setAction(Constants.ACTION_START);

		// startDaemon and stopDaemon build the same component, action and request code 0. Their
		// PendingIntents therefore match, and cancel finds the alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		// 每半小时
		Random random = new Random();
		// For example, at elapsed 100000 ms with nextFloat 0.5, the trigger is 100000 + 1800000 +
		// 150000 = 2050000 ms.
		long triggerTime = SystemClock.elapsedRealtime() + AUTO_CHECK_RUNNING_INTERVAL
				+ (long) (MAX_OFFSET * random.nextFloat());
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling before setting leaves a single pending daemon alarm, however often the
		// service is started.
		alarmManager.cancel(sender);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, sender);

	}

	public static void stopDaemon(Context context) {
		Intent alarmIntent = new Intent(context, TcpReceiver.class);
		alarmIntent.setAction(Constants.ACTION_START);

		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

}
