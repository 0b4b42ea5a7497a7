/*
 * Keeps one process-wide push connection alive by owning a RequestDispatcher thread and rearming
 * an AlarmManager wakeup. start stores the app settings, registers the connectivity and keep-alive
 * receivers again after a stop, and creates a dispatcher if none is alive. stop unregisters the
 * receivers and tears the dispatcher down. The dispatcher reports back through the listener
 * callbacks: onStart arms a keep-alive alarm, onStop drops the dispatcher and arms a jittered
 * reconnect alarm, and nextWakeup reschedules. When an alarm or a connectivity broadcast arrives,
 * a new dispatcher starts only if none exists and the network is connected.
 */
package com.norrotro.network.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.norrotro.network.Constants;
import com.norrotro.network.tcp.packet.Packet;

import java.util.Map;
import java.util.Random;

/**
 * Manages a single keep-alive connection to the push server.
 */
public class TcpConnectionManager implements RequestDispatcher.OnMessageListener, Connection.OnRegisterSuccessListener {
	/**
	 * Action of the self-addressed keep-alive broadcast. scheduleKeepAlive and stopConnection
	 * build the same action, package and request code 0, so the PendingIntents match and cancel
	 * removes the armed alarm.
	 */
	private static final String ACTION_KEEP_ALIVE = "com.ydemo.android.push.intent.KEEP_ALIVE";

	/**
	 * Delay in ms before the first alarm after the dispatcher reports onStart.
	 */
	private static final int KEEP_ALIVE_INTERVAL = 1000;
	/**
	 * The reconnect delay is RECONNECT_DELAY_BASE plus nextInt(RECONNECT_DELAY). For example, 1000
	 * + 37 gives 1037 ms, so retries spread over 1000 to 1099 ms.
	 */
	private static final int RECONNECT_DELAY_BASE = 1000;// 1s
	private static final int RECONNECT_DELAY = 100;

	// Message types
	private static final int MSG_MESSAGE_RECEIVED = 1;
	/**
	 * Codes for mHandler messages, posted from dispatcher callbacks and handled on the main
	 * thread.
	 */
	private static final int MSG_TOKEN_RECEIVED = 2;

	// Instance
	private static TcpConnectionManager sInstance = null;
	private final Context mContext;
	private ConnectivityManager mConnMgr;
	private AlarmManager mAlarmManager;
	/**
	 * Null means no connection. reconnectIfNecessary checks only for null, while startConnection
	 * also replaces a dispatcher whose thread has ended.
	 */
	private RequestDispatcher mDispatchLooper;

	private String mMessageAction;
	private String mTokenAction;

	/**
	 * Set only by the Class-based start. When mTokenService is non-null, the handler delivers the
	 * token with startService instead of broadcasting mTokenAction.
	 */
	private Class<? extends Service> mMessageService;
	private Class<? extends Service> mTokenService;

	/**
	 * mAppId, mVersion and mTags are handed to a dispatcher only when it is created. Changing them
	 * while a live dispatcher exists has no effect until the next one is made.
	 */
	private int mAppId;
	private String mVersion;
	private Map<String, String> mTags;

	// Handler
	private final Handler mHandler;

	private final Random mRandom;

	// Control Flag
	private boolean mRunning;
	/**
	 * Set by stop and cleared by registerAgainAfterStop. The constructor already registers the
	 * receivers, so the first start must not register them a second time.
	 */
	private boolean mStopped;

	/**
	 * Receivers are registered here, for the first start. stop unregisters them, and the next start
	 * registers them again.
	 */
	private TcpConnectionManager(final Context context) {
		mDispatchLooper = null;
		mAppId = 0;
		mTags = null;
		mRandom = new Random();
		mRunning = false;

		mContext = context;
		mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Bound to the main looper, so handleMessage runs on the main thread even though the
		// callbacks arrive on the dispatcher thread.
		mHandler = new Handler(context.getMainLooper(), mHandlerCallback);
		context.registerReceiver(mConnectivityChangedMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		context.registerReceiver(mTimedMonitor, new IntentFilter(ACTION_KEEP_ALIVE));
	}

	/**
	 * The first context passed is kept for the life of the process, and later contexts are
	 * ignored. synchronized makes concurrent first calls create only one instance.
	 */
	public static synchronized TcpConnectionManager getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new TcpConnectionManager(context);
		}

		return sInstance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Returns Service.START_REDELIVER_INTENT, which TcpService passes back from onStartCommand.
	 */
	public synchronized int start(final int appId, final String deviceId, final String messageAction,
			final String tokenAction, final String version, final Map<String, String> tags) {
		// The settings are stored before startConnection so that a newly created dispatcher picks
		// them up. An already live dispatcher keeps its old settings.
		mAppId = appId;
		mMessageAction = messageAction;
		mTokenAction = tokenAction;
		mMessageService = null;
		mTokenService = null;
		mVersion = version;
		mTags = tags;

		registerAgainAfterStop();

		startConnection();

		mRunning = true;

		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * Same sequence as the action-based start, but it selects delivery through service classes:
	 * the handler then starts mTokenService rather than broadcasting mTokenAction.
	 */
	public int start(final int appId, final String deviceId, final Class<? extends Service> messageService,
			final Class<? extends Service> tokenService, final String version, final Map<String, String> tags) {
		mAppId = appId;
		mMessageAction = null;
		mTokenAction = null;
		mMessageService = messageService;
		mTokenService = tokenService;
		mVersion = version;
		mTags = tags;

		registerAgainAfterStop();

		startConnection();

		mRunning = true;

		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * stop unregisters the receivers, so a start after a stop registers them again.
	 */
	private void registerAgainAfterStop() {
		if (mStopped) {
			mStopped = false;
			mContext.registerReceiver(mConnectivityChangedMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mContext.registerReceiver(mTimedMonitor, new IntentFilter(ACTION_KEEP_ALIVE));
		}
	}

	/**
	 * A packet is dropped without notice when there is no live dispatcher. Nothing is queued here.
	 */
	public void addRequest(final Packet packet) {
		if (mDispatchLooper != null && mDispatchLooper.isAlive()) {
			mDispatchLooper.addRequest(packet);
		}
	}

	public synchronized void stop() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, for example on a second stop, so that case is swallowed.
			mContext.unregisterReceiver(mTimedMonitor);
		} catch (IllegalArgumentException ignored) {
		}

		try {
			mContext.unregisterReceiver(mConnectivityChangedMonitor);
		} catch (IllegalArgumentException ignored) {
		}

		// This also cancels the keep-alive alarm. With both receivers gone, nothing reconnects
		// until start is called again.
		stopConnection();

		mRunning = false;
		mStopped = true;
	}

	/**
	 * Start the long running connection.
	 */
	private synchronized void startConnection() {
		// A dispatcher that is still alive is reused, so repeated start calls do not open extra
		// connections.
		if (mDispatchLooper == null || !mDispatchLooper.isAlive()) {
			mDispatchLooper = new RequestDispatcher(null, mAppId, mVersion, mTags, this, this);
			mDispatchLooper.start();
		}
	}

	/**
	 * Stop the long running connection.
	 */
	private synchronized void stopConnection() {
		if (mDispatchLooper != null) {
			mDispatchLooper.interrupt();
			mDispatchLooper.removeListener();
			// Clearing the reference is what lets reconnectIfNecessary see the connection as down.
			mDispatchLooper = null;

			// Cancel keep alive
			Intent intent = new Intent(ACTION_KEEP_ALIVE);
			intent.setPackage(mContext.getPackageName());
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			mAlarmManager.cancel(pi);
		}
	}

	/**
	 * Schedule the next intent after `mills` millisecond(s).
	 *
	 * @param mills
	 *            millisecond
	 */
	private void scheduleKeepAlive(final long mills) {
		if (Constants.DEBUG) {
			Log.d(Constants.TAG, "scheduled to after " + mills + "ms");
		}
		Intent intent = new Intent(ACTION_KEEP_ALIVE);
		intent.setPackage(mContext.getPackageName());
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent. AlarmManager.set with a matching
		// PendingIntent replaces the pending alarm, so only one keep-alive wakeup exists and each
		// call moves it.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// elapsedRealtime keeps counting during deep sleep, and ELAPSED_REALTIME_WAKEUP wakes the
		// device. For example, at 50000 ms with mills 1000, the alarm fires at 51000.
		long scheduledTo = SystemClock.elapsedRealtime() + mills;

		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduledTo, pi);
	}

	/**
	 * The monitor receives the CONNECTIVITY_CHANGED action, in which the manager starts the connection immediately
	 * if network is available.
	 */
	private final BroadcastReceiver mConnectivityChangedMonitor = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires for any connectivity change, including loss of network. Only the
			// null-dispatcher-and-connected case does anything.
			reconnectIfNecessary();
		}
	};

	private final BroadcastReceiver mTimedMonitor = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			synchronized (mTimedMonitor) {
				reconnectIfNecessary();
			}
		}
	};

	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnMgr.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active.
		return (info != null && info.isConnected());
	}

	private void reconnectIfNecessary() {
		if (mDispatchLooper == null && isNetworkAvailable()) {
			startConnection();
		}
	}

	private final Handler.Callback mHandlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			boolean result = false;
			Intent intent = new Intent();

			switch (msg.what) {
			case MSG_MESSAGE_RECEIVED:
				// Payloads that are not a Packet are ignored, and the handler returns false.
				if (msg.obj != null && msg.obj instanceof Packet) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.KEY_TCP_REC_DATA, (Packet) msg.obj);
					intent.putExtra(Constants.EXTRA_BUNDLE_DATA, bundle);
					intent.setPackage(mContext.getPackageName());
					intent.setAction(Constants.ACTION_REC_MESSAGE);
					// The broadcast is limited to this package. TcpReceiver turns
					// ACTION_REC_MESSAGE into a TcpService start that carries this bundle.
					mContext.sendBroadcast(intent);
					result = true;
				}
				break;
			case MSG_TOKEN_RECEIVED:
				// The token travels in the "token" extra. It goes to the service when one was
				// given, and otherwise it is broadcast under mTokenAction.
				intent.putExtra("token", (String) msg.obj);
				intent.setPackage(mContext.getPackageName());
				if (mTokenService != null) {
					intent.setClass(mContext, mTokenService);
					mContext.startService(intent);
				} else {
					intent.setAction(mTokenAction);
					mContext.sendBroadcast(intent);
				}
				result = true;
				break;
			default:
				break;
			}
			return result;
		}
	};

	@Override
	public void onStart() {
		// The first keep-alive fires 1000 ms after the dispatcher starts. When it fires,
		// mTimedMonitor restarts the connection if the dispatcher has been dropped.
		scheduleKeepAlive(KEEP_ALIVE_INTERVAL);
	}

	@Override
	public void onStop() {
		// stopConnection clears the dispatcher and cancels the alarm, and then a new alarm is set
		// 1000 to 1099 ms out. When it fires, mTimedMonitor sees a null dispatcher and reconnects
		// if the network is up.
		stopConnection();
		scheduleKeepAlive(RECONNECT_DELAY_BASE + this.mRandom.nextInt(RECONNECT_DELAY));
	}

	@Override
	public void onMessage(final Packet message) {
		// Called on the dispatcher thread. The packet is handed to the main-looper handler for
		// broadcasting.
		mHandler.obtainMessage(MSG_MESSAGE_RECEIVED, message).sendToTarget();
	}

	@Override
	public void nextWakeup(final long mills) {
		// The dispatcher chooses the next wakeup, and this call replaces any pending keep-alive
		// alarm.
		scheduleKeepAlive(mills);
	}

	@Override
	public void onTokenReceived(final String token) {
		mHandler.obtainMessage(MSG_TOKEN_RECEIVED, token).sendToTarget();
	}
}
