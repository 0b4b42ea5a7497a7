/*
 * Captures the TcpService instance when a bind completes by casting the binder to
 * TcpServiceBinder, which works only for a service in the same process. A disconnect leaves the
 * last reference in place.
 */
package com.norrotro.network.tcp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class TcpServiceConnection implements ServiceConnection {
	private TcpService mTcpService;

	public void setTcpService(TcpService tcpService) {
		mTcpService = tcpService;
	}

	public TcpService getTcpService() {
		return mTcpService;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		TcpService.TcpServiceBinder binder = (TcpService.TcpServiceBinder) service;
		mTcpService = binder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}
}
