/*
 * Routes broadcasts to TcpServiceKeepLiver. Received-message and send-message intents are
 * forwarded to TcpService with their extras, the start action starts the service and rearms the
 * daemon alarm, and stop halts both. A connectivity change starts the service only when the
 * reported network is connected.
 */
package com.norrotro.network.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norrotro.network.Constants;

public class TcpReceiver extends BroadcastReceiver {
	private final String TAG = TcpReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("test", "push onReceive");
		if (intent.getAction().equals(Constants.ACTION_REC_MESSAGE)) {// 收数据
			TcpServiceKeepLiver.startTcpService(context, intent);
		} else if (intent.getAction().equals(Constants.ACTION_SND_MESSAGE)) {// 发数据
			TcpServiceKeepLiver.startTcpService(context, intent);
		} else if (intent.getAction().equals(Constants.ACTION_START)) {// 啟動service和每半自啟動servic
			TcpServiceKeepLiver.startTcpService(context);
		} else if (intent.getAction().equals(Constants.ACTION_STOP)) {// 停止service
			TcpServiceKeepLiver.stopTcpService(context);
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.e("test", "connectivity changed");
			// EXTRA_NETWORK_INFO can be missing. A null or disconnected network leaves the service
			// alone.
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null && networkInfo.isConnected()) {
				Log.e("test", "is connected and start service");
				TcpServiceKeepLiver.startTcpService(context);
			}
		}
	}
}
