/*
 * Reads a login reply from mJSON. "ret" 0 means success, and 2002 or 1004 means needRegister.
 */
package com.norrotro.network.tcp.packet;

import org.json.JSONException;

public class LoginResponsePacket extends Packet {
	public LoginResponsePacket() {
		super(NSHEAD_TYPE_LOGIN);
	}

	public boolean isSuccess() {
		boolean result = false;
		try {
			int ret = mJSON.getInt("ret");
			if (ret == 0) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean needRegister() {
		boolean result = false;
		try {
			int ret = mJSON.getInt("ret");
			if (ret == 2002 || ret == 1004) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
