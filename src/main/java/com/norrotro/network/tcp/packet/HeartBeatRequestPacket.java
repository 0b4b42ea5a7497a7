/*
 * Builds a heartbeat body that carries the token as a JSON number.
 */
package com.norrotro.network.tcp.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatRequestPacket extends Packet {

	public HeartBeatRequestPacket(String token) {
		super(NSHEAD_TYPE_CHB);

		mJSON = new JSONObject();
		try {
			// Only JSONException is caught, so a null or non-numeric token throws
			// NumberFormatException out of the constructor.
			mJSON.put("token", Long.parseLong(token));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
