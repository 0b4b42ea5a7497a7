/*
 * Interprets a heartbeat reply held in mJSON. It succeeds only when "ret" is 0.
 */
package com.norrotro.network.tcp.packet;

import org.json.JSONException;

public class HeartBeatResponsePacket extends Packet {
	public HeartBeatResponsePacket() {
		super(NSHEAD_TYPE_CHB);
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
}
