/*
 * Reads a registration reply from mJSON. Success needs "ret" 0 and a present token. The expected
 * message number defaults to 0 when absent.
 */
package com.norrotro.network.tcp.packet;

import org.json.JSONException;

public class RegisterResponsePacket extends Packet {
	public RegisterResponsePacket() {
		super(NSHEAD_TYPE_REGISTER);
	}

	public boolean isSuccess() {
		boolean result = false;
		try {
			int ret = mJSON.getInt("ret");
			// getToken returns -1 when "token" is missing, so a reply that omits it fails even
			// with ret 0.
			if (ret == 0 && getToken() != -1) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long getToken() {
		long result = -1;
		try {
			result = mJSON.getLong("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long getExpectMsgNo() {
		long result = 0;
		try {
			result = mJSON.getLong("expect_msg_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
