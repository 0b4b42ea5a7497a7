/*
 * Builds the JSON acknowledgement for a received message: ret 0, the message number and its cast
 * type, marked as a message packet.
 */
package com.norrotro.network.tcp.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class AckPacket extends Packet {

	public AckPacket(long msgNo, int type) {
		super(NSHEAD_TYPE_MESSAGE);

		mJSON = new JSONObject();
		try {
			mJSON.put("ret", 0);
			mJSON.put("msg_num", msgNo);
			mJSON.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
