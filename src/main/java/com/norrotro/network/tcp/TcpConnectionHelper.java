/*
 * Thin front end over the TcpConnectionManager instance for a Context: start and stop are
 * forwarded to it, while the token is read from DataStore and the version from Constants.
 */
package com.norrotro.network.tcp;

import android.content.Context;

import com.norrotro.network.Constants;

public class TcpConnectionHelper {

	private TcpConnectionManager mManager = null;
	
	public TcpConnectionHelper(Context context) {
		mManager = TcpConnectionManager.getInstance(context);
	}
	
	public int start(int appId, String uniqueId, String messageAction, String tokenAction, String version) {
		return mManager.start(appId,uniqueId, messageAction, tokenAction, version, null);
	}
	
	public void stop() {
		mManager.stop();
	}
	
	public String getToken() {
		return DataStore.get(Constants.PREF_TOKEN, null);
	}
	
	public String getVersion() {
		return Constants.VERSION;
	}

}
