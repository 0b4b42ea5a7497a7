/*
 * Reads fields from a received message body held in mJSON: message number, cast type, payload text
 * and an optional key/value filter. Each getter prints the exception and returns a default when a
 * field is missing. The defaults are -1, TYPE_BROADCAST and null.
 */
package com.norrotro.network.tcp.packet;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePacket extends Packet {

	public static final int TYPE_BROADCAST = 1;
	public static final int TYPE_SINGLECAST = 0;

	public MessagePacket() {
		super(NSHEAD_TYPE_MESSAGE);
	}

	public long getMsgNo() {
		long result = -1;
		try {
			result = mJSON.getLong("msg_num");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getMsgType() {
		int result = TYPE_BROADCAST;
		try {
			result = mJSON.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getData() {
		String result = null;
		try {
			String data = mJSON.getString("data");
			// Each char is turned into one byte, and those bytes are decoded as UTF-8. For
			// example, the chars U+00C3 U+00A9 become "é". This repairs UTF-8 text that was read
			// one byte per char.
			result = new String(data.getBytes("ISO-8859-1"), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public Map<String, String> getFilter() {
		Map<String, String> result = null;
		if (!mJSON.has("filter")) {
			return null;
		}

		try {
			// The filter arrives as a JSON object serialized into a string. It gets the same
			// repair as getData and is then parsed again.
			String filterJson = mJSON.getString("filter");
			filterJson = new String(filterJson.getBytes("ISO-8859-1"), "UTF-8");
			JSONObject filter = new JSONObject(filterJson);
			// An empty filter returns null, just like an absent one. A JSON error partway through
			// returns the entries collected so far.
			if (filter.length() == 0) {
				return null;
			}

			result = new HashMap<String, String>();
			Iterator<?> iterator = filter.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (filter.getString(key) != null) {
					result.put(key, filter.getString(key));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For example, typeName(3) gives "message_no_3".
	 */
	public static String typeName(int type) {
		return "message_no_" + type;
	}
}
