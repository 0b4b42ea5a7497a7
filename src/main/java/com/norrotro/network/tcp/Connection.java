/*
 * Owns one TCP socket to the configured server and moves packets over it, with one RC4 instance
 * for outgoing bytes and another for incoming bytes. connect must succeed before send, recv or
 * keepAlive, because they use the socket and streams it creates; disconnect tears these down.
 * register gets a token over its own short-lived socket and stores it in DataStore, where login
 * and keepAlive read it.
 */
package com.norrotro.network.tcp;

import android.util.Log;

import com.norrotro.network.Constants;
import com.norrotro.network.tcp.crypto.RC4;
import com.norrotro.network.tcp.packet.HeartBeatRequestPacket;
import com.norrotro.network.tcp.packet.LoginRequestPacket;
import com.norrotro.network.tcp.packet.LoginResponsePacket;
import com.norrotro.network.tcp.packet.Packet;
import com.norrotro.network.tcp.packet.RegisterRequestPacket;
import com.norrotro.network.tcp.packet.RegisterResponsePacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;

public class Connection {

	/**
	 * Given the token once registration succeeds, on whichever thread runs register.
	 */
	public interface OnRegisterSuccessListener {
		public void onTokenReceived(String token);
	}

	private Socket mSocket;

	private DataInputStream mInputStream;

	private DataOutputStream mOutputStream;

	private String mUniqueId;

	private int mAppId;

	private String mAppVersion;

	private Map<String, String> mTags;

	private OnRegisterSuccessListener mListener;

	/**
	 * resetEncryptors restarts both instances before every new socket, so each socket begins from
	 * a fresh cipher state.
	 */
	private RC4 mEnc;

	private RC4 mDec;

	public Connection(final String userId, final int appId,
			final String appVersion, final Map<String, String> tags,
			OnRegisterSuccessListener listener) {
		this.mUniqueId = userId;
		this.mAppId = appId;
		this.mAppVersion = appVersion;
		this.mTags = tags;

		this.mListener = listener;

		mEnc = RC4.getInstance();
		mDec = RC4.getInstance();
	}

	private void resetEncryptors() {
		if (mEnc != null) {
			mEnc.reset();
		}
		if (mDec != null) {
			mDec.reset();
		}
	}

	public boolean connect() {
		Log.w(Constants.TAG, "connection.connect()");
		// Any earlier socket is dropped first, so calling connect twice leaves only the newest one
		// open.
		disconnect();
		resetEncryptors();
		boolean result = true;
		try {
			mSocket = new Socket();
			mSocket.setKeepAlive(true);
			// Gives up after 5 seconds; a timeout returns false like any other failure, and only
			// the log line differs.
			mSocket.connect(new InetSocketAddress(Constants.SERVER_ADDR,
					Constants.SERVER_PORT), 5 * 1000);
			mInputStream = new DataInputStream(mSocket.getInputStream());
			mOutputStream = new DataOutputStream(mSocket.getOutputStream());
		} catch (SocketTimeoutException e) {
			Log.w(Constants.TAG, "connection.connect() timeout, rescheduled.");
			result = false;
		} catch (Exception e) {
			Log.e(Constants.TAG, "connection.connect(): ", e);
			result = false;
		}
		return result;
	}

	public Packet recv(int timeout) throws IOException {

		// The timeout stays set on the socket for later recv() calls, since it is never restored.
		mSocket.setSoTimeout(timeout);
		return recv();
	}

	public Packet recv() throws IOException {
		// Checked first so that a dead socket surfaces as an IOException before any read on its
		// streams.
		if (mSocket.isClosed() || mSocket.isInputShutdown()
				|| !mSocket.isConnected()) {
			Log.w(Constants.TAG, "mSocket.isClosed()" + mSocket.isClosed()
					+ " mSocket.isInputShutdown()" + mSocket.isInputShutdown());
			throw new IOException("Received mSocket is close or !isConnected");
		}

		Packet p = Packet.readFromStream(mInputStream, mDec);
		// A null or invalid packet is treated like a lost connection, so callers see the same
		// IOException for both.
		if (p != null && p.validate()) {
			return p;
		}
		Log.d(Constants.TAG, "p is " + p);

		throw new IOException(
				"Received empty or invalid packet, probably server close the connection.");
	}

	public void send(Packet request) throws IOException {

		if (mSocket.isClosed() || mSocket.isInputShutdown()
				|| !mSocket.isConnected()) {
			throw new IOException("send mSocket.isClosed()"
					+ mSocket.isClosed() + " mSocket.isInputShutdown()"
					+ mSocket.isInputShutdown() + "mSocket.isConnected()"
					+ mSocket.isConnected());
		}

		request.write(mOutputStream, mEnc);
	}

	public void keepAlive() throws IOException {
		// Without a stored token, no heartbeat is sent and no error is raised.
		String token = DataStore.get(Constants.PREF_TOKEN, null);
		if (token == null) {
			Log.w(Constants.TAG, "connection.keepAlive() called without token");
			return;
		}

		HeartBeatRequestPacket request = new HeartBeatRequestPacket(token);
		request.write(mOutputStream, mEnc);
	}

	private boolean register() {
		boolean result = false;
		Packet request = new RegisterRequestPacket(mUniqueId, mAppId,
				mAppVersion);

		Socket s = new Socket();
		// This socket shares mEnc and mDec with the main one, so both are reset here and again by
		// the next connect.
		resetEncryptors();
		try {
			s.connect(new InetSocketAddress(Constants.SERVER_ADDR,
					Constants.SERVER_PORT), 5 * 1000);

			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			request.write(out, mEnc);

			DataInputStream in = new DataInputStream(s.getInputStream());
			RegisterResponsePacket resp = (RegisterResponsePacket) Packet
					.readFromStream(in, mDec);
			if (resp != null && resp.isSuccess()) {
				// We don't need to reset currently because we will close the
				// socket immediately

				if (mListener != null) {
					mListener.onTokenReceived(String
							.valueOf(resp.getToken()));
				}

				// Message numbers start over: the status list is emptied, then a single entry is
				// written from the response.
				DataStore.put(Constants.PREF_TOKEN, String.valueOf(resp.getToken()));
				
				DataStore.clearMessageNo();
				DataStore.updateMessageNo(
						1L,
						resp.getExpectMsgNo());

				result = true;
			}
		} catch (SocketTimeoutException e) {
			Log.w(Constants.TAG, "connection.register() timeout, rescheduled.");
		} catch (IOException e) {
			Log.e(Constants.TAG, "connection.register(): ", e);
		} finally {
			// Runs on every path, so a failed registration leaves no socket open.
			if (!s.isClosed()) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private boolean login() throws IOException {
		String token = DataStore.get(Constants.PREF_TOKEN, null);

		Packet request = new LoginRequestPacket(mUniqueId, mAppId, mAppVersion,
				mTags, token);
		// The request carries the stored token, which is null if none was ever saved.
		request.write(mOutputStream, mEnc);

		LoginResponsePacket resp = (LoginResponsePacket) Packet
				.readFromStream(mInputStream, mDec);
		if (resp != null && resp.isSuccess()) {
			return true;
		}
		// When the server asks for registration, the stale token is removed so that later logins
		// and heartbeats see none.
		if (resp != null && resp.needRegister()) {
			DataStore.remove(Constants.PREF_TOKEN);
		}
		return false;
	}

	public void disconnect() {
		try {
			if (mSocket != null && !mSocket.isClosed()) {

				Log.e(Constants.TAG, "mSocket close!");

				try {
					mSocket.shutdownInput();
					mSocket.shutdownOutput();
				} catch (IOException e) {
					// Already reset by the peer: the socket is closed all the same
				}

				if (mInputStream != null) {
					mInputStream.close();
				}
				if (mOutputStream != null) {
					mOutputStream.close();
				}
				mSocket.close();

				// Nulled so that a second disconnect does nothing and the next connect builds
				// fresh streams.
				mInputStream = null;
				mOutputStream = null;
				mSocket = null;
			}
		} catch (IOException e) {
		}
	}
}
