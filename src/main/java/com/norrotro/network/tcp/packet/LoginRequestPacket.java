/*
 * Builds the login body from the device id, app id, version, numeric token and stored status. The
 * tags map is copied into a nested "tags" object.
 */
package com.norrotro.network.tcp.packet;

import com.norrotro.network.Constants;
import com.norrotro.network.tcp.DataStore;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestPacket extends Packet {

	public LoginRequestPacket(String androidId, int appId, String version,
			Map<String, String> tags, String token) {
		super(NSHEAD_TYPE_LOGIN);

		mJSON = new JSONObject();
		try {
			mJSON.put("deviceid", androidId);
			mJSON.put("appid", appId);
			mJSON.put("version", version);
			// A token that does not parse as a long throws NumberFormatException, which is not
			// caught here.
			mJSON.put("token", Long.parseLong(token));
			mJSON.put("status", DataStore.get(Constants.PREF_STATUS));

			JSONObject jobj = new JSONObject();
			// With null tags, "tags" is still sent, as an empty object.
			if (tags != null) {
				Iterator<String> iter = tags.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					jobj.put(key, tags.get(key));
				}

			}
			mJSON.put("tags", jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
