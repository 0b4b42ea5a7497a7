/*
 * Reports a time out a fixed interval after start, using a Handler message that checks the
 * deadline in mStopTimeInFuture. start sets the deadline and posts a check; each check either
 * fires onTimeOut or reposts itself for the remaining time. Because each check reads the deadline
 * afresh, resetTime can push the deadline later without touching the message queue. cancel stops
 * further checks, and the handler and the public methods synchronize on the watcher.
 */
package com.telrotro.www.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/** 计时器(超时监听器)
 *
 */
public class TimeOutWatcher {
	public interface TimeOut {
		void onTimeOut();
		void onTimeReset();
	}
	private static final int MSG = 1;

	private final long mMillisInFuture;

	private long mStopTimeInFuture;

	private boolean mCancelled = false;

	private boolean mFinished = true;

	private TimeOut mTimeOut;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the time out is reported.
	 */
	public TimeOutWatcher(long millisInFuture) {
		mMillisInFuture = millisInFuture;
	}

	/**
	 * Cancel the countdown.
	 */
	public final synchronized void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	public void setTimeOutListener(TimeOut listener){
		mTimeOut = listener;
	}

	/**
	 * Start the countdown.
	 */
	public final synchronized TimeOutWatcher start() {
		mCancelled = false;
		mFinished = false;
		// A non-positive interval reports the time out at once, with no message posted and
		// mFinished left false.
		if (mMillisInFuture <= 0 && mTimeOut != null) {
			mTimeOut.onTimeOut();
			return this;
		}else{
			if(mTimeOut != null){
				mTimeOut.onTimeReset();
			}
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	public final synchronized TimeOutWatcher restart() {
		cancel();
		resetTime();
		// Both resetTime and start call onTimeReset, so a restart with a positive interval reports
		// a reset twice.
		return start();
	}

	public final synchronized void resetTime() {
		if (null != mTimeOut) {
			mTimeOut.onTimeReset();
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		Log.i("GLMapView_r", "mStopTimeInFuture:" + mStopTimeInFuture);
	}

	public final boolean isFinished() {
		return mFinished;
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the watcher.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (TimeOutWatcher.this) {
				if (mCancelled) {
					return;
				}

				final long millisLeft = mStopTimeInFuture
						- SystemClock.elapsedRealtime();
				Log.i("GLMapView", "millisLeft：" + millisLeft);

				if (millisLeft <= 0 && mTimeOut != null) {
					mFinished = true;
					mTimeOut.onTimeOut();
				} else {
					Log.i("GLMapView", "sendMsg：" + millisLeft);
					// Waits exactly the remaining time; if the deadline moved meanwhile, the next
					// check sees the new value and waits again.
					this.sendMessageDelayed(obtainMessage(MSG), millisLeft);
				}
			}
		}
	};

}
