/*
 * Runs one TCP session on its own thread: it opens a Connection, then loops, each round sending at
 * most one outgoing item and reading one packet, which it hands to a listener on the main thread.
 * Outgoing work comes from TcpService's request queue first, then its packet queue, then this
 * class's own queue, with a heartbeat after a receive timeout. An IOException ends the loop after
 * it is reported, and so does an interruption; onStart and onStop bracket the session.
 */
package com.norrotro.network.tcp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrotro.network.Constants;
import com.norrotro.network.HTTPParamsParser;
import com.norrotro.network.Interface.TcpListener;
import com.norrotro.network.Interface.TcpRequest;
import com.norrotro.network.MapParamsConverter;
import com.norrotro.network.RequestParams;
import com.norrotro.network.tcp.packet.Packet;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher extends Thread {

	
   /**
    * message listener
    */
	public interface OnMessageListener {
		void onStart();

		void onMessage(Packet pack);

		void nextWakeup(long delay);

		void onStop();
	}
	
	/**
	 * Fallback queue filled by addRequest, drained only when neither TcpService queue has
	 * anything.
	 */
	private BlockingQueue<Packet> mRequestQueue = new LinkedBlockingQueue<Packet>();
	
	private final String mUniqueId;
	private final int mAppId;
	private final String mAppVersion;
	private final Map<String, String> mTags;
	private volatile OnMessageListener mOnMessageListener;
	private final Connection.OnRegisterSuccessListener mOnRegisterSuccessListener;
	private Handler mHandler;

	public RequestDispatcher(String userId, int appId, String appVersion, Map<String, String> tags,
			OnMessageListener listener, Connection.OnRegisterSuccessListener rlistener) {
		mUniqueId = userId;
		mAppId = appId;
		mAppVersion = appVersion;
		mTags = tags;
		mOnMessageListener = listener;
		mOnRegisterSuccessListener = rlistener;

		// Bound to the main looper, so packet and exception callbacks run on the main thread and
		// not on this one.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public void addRequest(Packet packet) {
		boolean isOk = mRequestQueue.add(packet);
		Log.w(Constants.TAG, "dispatcher addRequest :" + isOk);
	}

	@Override
	public void run() {
		
		final Connection conn = new Connection(mUniqueId, mAppId, mAppVersion, mTags,
				mOnRegisterSuccessListener);
		if (conn.connect()) {
			started();
		} else {
			conn.disconnect();
			stopped();
			return;  // just return for connect error
		}

		boolean heartbeated = false;

		while (!Thread.currentThread().isInterrupted()) {
			TcpRequest tcpRequest = null;
			try {
				Log.w(Constants.TAG, "begin poll requeset :"
						+ TcpService.sTcpRequestsQueue.size());
				// Waiting up to TIMEOUT_POLL_WAIT here also paces the loop when nothing is queued.
				tcpRequest = TcpService.sTcpRequestsQueue.poll(
						Constants.TIMEOUT_POLL_WAIT, TimeUnit.MILLISECONDS);

				// Packets queued without a listener go out when no request is waiting
				Packet queued = tcpRequest == null ? TcpService.sSendPackQueue.poll() : null;
				if (tcpRequest == null && queued == null) {
					queued = mRequestQueue.poll();
				}
				if (queued != null) {
					conn.send(queued);
				}

				// After a receive timeout, send a heartbeat when nothing else is queued
				if (tcpRequest == null && queued == null && heartbeated) {
					tcpRequest = TcpService.sHeartBeatRequest;
					heartbeated = false;
				}

				if (tcpRequest != null) {
					// The request's params go through HTTPParamsParser and MapParamsConverter to
					// become the packet body, with tcpRequest.command as the command.
					Map<String, Object> map = HTTPParamsParser	.parse(tcpRequest.paramEntity);
			        RequestParams params = MapParamsConverter.map2Params(map,false);
					
					Packet packet = new Packet(tcpRequest.command, params.getBodyEntity());
					
					conn.send(packet);

					Log.w(Constants.TAG, "conn.send");
				}

				// TIMEOUT_WAIT applies only when a timeout occurred and other work went out this
				// round in place of the heartbeat; otherwise TIMEOUT_RECV applies. One packet is
				// read every round, even when nothing was sent.
				final Packet p = conn.recv(heartbeated ? Constants.TIMEOUT_WAIT : Constants.TIMEOUT_RECV);

				// The packet goes to the listener of the request sent this round; with no request
				// or no listener, it goes to TcpService's default listener, if one is set.
				final TcpRequest wackedRequest = tcpRequest;
				if (wackedRequest != null && wackedRequest.mTcpListener != null) {
					final TcpListener tcpListener = wackedRequest.mTcpListener;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							tcpListener.OnTcpPacketReceived(p);
						}
					});
				} else {
					final TcpListener defaultTcpListener = TcpService.getDefaultTcpListener();
					if(defaultTcpListener != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								defaultTcpListener.OnTcpPacketReceived(p);
							}
						});
					}
				}
			} catch (SocketTimeoutException e) {
				Log.w(Constants.TAG, "SocketTimeoutException");
				// Marks the timeout so that the next idle round sends the heartbeat; the loop goes
				// on.
				heartbeated = true;
			} catch (final IOException e) {
				Log.w(Constants.TAG, "IOException");
				e.printStackTrace();
				
				// The failure goes to the listener of the request in flight, or else to the
				// default listener with a null request; either way the session ends.
				final TcpRequest wackedRequest = tcpRequest;
				if (wackedRequest != null && wackedRequest.mTcpListener != null) {
					final TcpListener tcpListener = wackedRequest.mTcpListener;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							tcpListener.OnException(e, wackedRequest);
						}
					});
				} else {
					final TcpListener defaultTcpListener = TcpService.getDefaultTcpListener();
					if(defaultTcpListener != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								defaultTcpListener.OnException(e, null);
							}
						});
					} 
				}
				
				break;
			} catch (InterruptedException e1) {
				Log.w(Constants.TAG, "InterruptedException");
				e1.printStackTrace();
				// Restore the flag so the loop condition sees it
				Thread.currentThread().interrupt();
			}
		}
		// Reached after a break or an interruption, so the socket is closed before onStop is sent.
		conn.disconnect();
		stopped();
	}

	/**
	 * Reads the volatile listener once, so removeListener on another thread cannot null it between
	 * the check and the call.
	 */
	private void started() {
		OnMessageListener listener = mOnMessageListener;
		if (listener != null) {
			listener.onStart();
		}
	}

	private void stopped() {
		OnMessageListener listener = mOnMessageListener;
		if (listener != null) {
			listener.onStop();
		}
	}

	private void messageReceived(Packet message) {
		if (mOnMessageListener != null) {
			mOnMessageListener.onMessage(message);
		}
	}

	private void reschedule(long mills) {
		if (mOnMessageListener != null) {
			mOnMessageListener.nextWakeup(mills);
		}
	}

	public void removeListener() {
		mOnMessageListener = null;
	}
}
