/*
 * Builds the registration body from the device id, app id and version.
 */
package com.norrotro.network.tcp.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequestPacket extends Packet {

	public RegisterRequestPacket(String androidId, int appId, String version) {
		super(NSHEAD_TYPE_REGISTER);

		mJSON = new JSONObject();
		try {
			mJSON.put("deviceid", androidId);
			mJSON.put("appid", appId);
			mJSON.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
