/*
 * Android service that hosts the process-wide TcpConnectionManager. onCreate fetches the
 * singleton, each start command calls start with action-based token delivery, and onDestroy stops
 * it. Static queues, a heartbeat request and a weakly held listener give other classes a shared
 * place to leave requests, and the shown methods only fill them.
 */
package com.norrotro.network.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norrotro.network.Constants;
import com.norrotro.network.Interface.TcpListener;
import com.norrotro.network.Interface.TcpRequest;
import com.norrotro.network.tcp.packet.Packet;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP的长连接服务
 */
public class TcpService extends Service {
	public static LinkedBlockingQueue<Packet> sSendPackQueue = new LinkedBlockingQueue<Packet>();
	public static LinkedBlockingDeque<TcpRequest> sTcpRequestsQueue = new LinkedBlockingDeque<TcpRequest>();

	/**
	 * Held weakly, so the listener can be garbage-collected once nothing else refers to it.
	 */
	private static WeakReference<TcpListener> sTcpListener;
	public static TcpRequest sHeartBeatRequest;

	private static final String TAG = TcpService.class.getSimpleName();

	private TcpConnectionManager mManager = null;

	private IBinder mBinder = new TcpServiceBinder();

	public static void sendRequest(Packet packet) {
		// These queues have no set capacity, so offer returns false only when Integer.MAX_VALUE
		// elements are already queued.
		boolean isOK = sSendPackQueue.offer(packet);
		Log.e(Constants.TAG, "sendRequest " + isOK);
	}

	public static void sendRequest(TcpRequest tcpRequest) {
		boolean isOK = sTcpRequestsQueue.offer(tcpRequest);
		Log.e(Constants.TAG, "sendRequest " + isOK);
	}

	public static void setHeartBeatRequest(TcpRequest tcpRequest) {
		sHeartBeatRequest = tcpRequest;
	}

	public static void setDefaultTcpListener(TcpListener tcpListener) {
		sTcpListener = new WeakReference<>(tcpListener);
	}

	public static TcpListener getDefaultTcpListener() {
		// Returns null both before any listener is set and after it has been collected.
		return sTcpListener != null ? sTcpListener.get() : null;
	}

	private void addRequest(Packet packet) {
		// The manager drops the packet if no live dispatcher exists.
		mManager.addRequest(packet);
	}

	public TcpService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(Constants.TAG, "push oncreate");
		// Because of the singleton, the context given on the first call in the process is the one
		// the manager keeps.
		mManager = TcpConnectionManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (action.equals(Constants.ACTION_REC_MESSAGE)) {
				Log.e(Constants.TAG, "service ACTION_REC_MESSAGE");
			} else if (action.equals(Constants.ACTION_SND_MESSAGE)) {
				Log.e(Constants.TAG, "service ACTION_SND_MESSAGE");
			}
		}
		// Every start command calls start again. An existing live dispatcher is kept, and the
		// return value START_REDELIVER_INTENT asks for intent redelivery.
		return mManager.start(0, null, Constants.ACTION_START, Constants.ACTION_TOKEN, null,
				null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("test", "push onDestroy");
		// Unlike stopTcpService, this does not cancel the daemon alarm, so that alarm can start
		// the service again.
		mManager.stop();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients in the same process get this instance through TcpServiceBinder.getService.
		return mBinder;
	}

	public class TcpServiceBinder extends Binder {
		public TcpService getService() {
			return TcpService.this;
		}
	}

}
