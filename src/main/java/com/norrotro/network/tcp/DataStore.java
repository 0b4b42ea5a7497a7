/*
 * Keeps a process-wide JSON object of settings, such as the token and unique id, mirrored to a
 * private app file that is passed through RC4 on save and load. init must run first: it sets the
 * Context, loads the file, falls back to an empty object and migrates older per-type message
 * numbers into a status array of {type, last} entries. Every change rewrites the whole file, while
 * reads come from memory only.
 */
package com.norrotro.network.tcp;

import android.content.Context;

import com.norrotro.network.Constants;
import com.norrotro.network.tcp.crypto.RC4;
import com.norrotro.network.tcp.packet.MessagePacket;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStore {

	private static Context sContext = null;
	private static JSONObject sJSON = null;

	private static final String FILENAME = ".vspush";

	public static synchronized void init(Context context) {
		// Only the first call takes effect; later calls with another Context are ignored.
		if (sContext == null) {
			sContext = context;

			load();
			if (sJSON == null) {
				sJSON = new JSONObject();
			}

			migrate();
		}
	}

	public static void put(String name, String value) {
		try {
			sJSON.put(name, value);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key makes getString throw, and that is turned into the default: get("x", "d")
	 * returns "d" when x is absent.
	 */
	public static String get(String name, String defaultValue) {
		String ret;
		try {
			ret = sJSON.getString(name);
		} catch (JSONException e) {
			ret = null;
		}
		if (ret != null) {
			return ret;
		}
		return defaultValue;
	}
	
	public static JSONArray get(String name){
		JSONArray jArr = null;
		try {
			// Returns null, after printing the error, when the key is missing or does not hold an
			// array.
			jArr = sJSON.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArr;
	}

	public static void remove(String name) {
		sJSON.remove(name);
		save();
	}

	public static boolean contains(String name) {
		return sJSON.has(name);
	}
	
	/**
	 * Returns the last value of the entry whose type matches; 0 is returned when no entry matches
	 * or the array is missing.
	 */
	public static long lastMessageNo(long messageType) {
		try {
			JSONArray status = sJSON.getJSONArray(Constants.PREF_STATUS);
			for(int i = 0; i < status.length(); i++) {
				JSONObject item = status.getJSONObject(i);
				if(item.optLong("type", -1) == messageType) {
					return item.optLong("last");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static void updateMessageNo(long messageType, long messageNo) {
		boolean found = false;
		boolean failed = false;
		try {
			JSONArray status = sJSON.getJSONArray(Constants.PREF_STATUS);
			for(int i = 0; i < status.length(); i++) {
				JSONObject item = status.getJSONObject(i);
				if(item.optLong("type", -1) == messageType) {
					item.put("last", messageNo);
					found = true;
					break;
				}
			}
			// An unseen type is appended, so updateMessageNo(2, 10) on an empty array yields
			// [{type:2, last:10}].
			if(!found) {
				JSONObject newItem = new JSONObject();
				newItem.put("type", messageType);
				newItem.put("last", messageNo);
				status.put(newItem);
			}
		} catch (JSONException e) {
			failed = true;
			e.printStackTrace();
		} finally {
			// The file is written only when the update went through, so a missing status array
			// skips the save.
			if(!failed) {
				DataStore.save();
			}
		}		
	}
	
	public static void clearMessageNo() {
		JSONArray status = new JSONArray();
		try {
			// After this, lastMessageNo returns 0 for every type until it is updated.
			sJSON.put(Constants.PREF_STATUS, status);
			DataStore.save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String uniqueId(String appKey) {
		String uniqueId = appKey;

		try {
			// The id is built once as appKey + "_" + a random UUID and then persisted, so later
			// calls return the stored id whatever appKey they pass.
			if (!sJSON.has(Constants.PREF_UNIQUEID)) {
				uniqueId = uniqueId + "_" + UUID.randomUUID();
				sJSON.put(Constants.PREF_UNIQUEID, uniqueId);
				save();
			}
			uniqueId = sJSON.getString(Constants.PREF_UNIQUEID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return uniqueId;
	}

	// Moves legacy per-type message numbers into the "status" array
	
	private static void migrate() {
		// Runs only while no status array exists, so migration happens once: each old string value
		// is parsed to a long and its old key removed.
		if(!sJSON.has(Constants.PREF_STATUS)) {
			try {
				JSONArray status = new JSONArray();
				if(sJSON.has(MessagePacket.typeName(MessagePacket.TYPE_BROADCAST))) {
					JSONObject bi = new JSONObject();
					bi.put("type", MessagePacket.TYPE_BROADCAST);
					bi.put("last", Long.parseLong(
							get(MessagePacket.typeName(MessagePacket.TYPE_BROADCAST), "0")));
					status.put(bi);
				}
				if(sJSON.has(MessagePacket.typeName(MessagePacket.TYPE_SINGLECAST))) {
					JSONObject si = new JSONObject();
					si.put("type", MessagePacket.TYPE_SINGLECAST);
					si.put("last", Long.parseLong(
							get(MessagePacket.typeName(MessagePacket.TYPE_SINGLECAST), "0")));
					status.put(si);
				}
				sJSON.put(Constants.PREF_STATUS, status);
				sJSON.remove(MessagePacket.typeName(MessagePacket.TYPE_BROADCAST));
				sJSON.remove(MessagePacket.typeName(MessagePacket.TYPE_SINGLECAST));
				save();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// IO Operations

	private synchronized static void save() {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE without append truncates the file, so each save replaces the whole
			// stored object.
			fos = sContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);

			String buf = sJSON.toString();
			fos.write(encrypt(buf.getBytes("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void load() {
		FileInputStream fis = null;
		try {
			// Any failure here leaves sJSON untouched, and init then supplies an empty object if
			// nothing was loaded.
			fis = sContext.openFileInput(FILENAME);

			byte[] buf = new byte[fis.available()];
			fis.read(buf);
			buf = decrypt(buf);
			sJSON = new JSONObject(new String(buf, "UTF-8"));
		} catch (FileNotFoundException e) {
			// Nothing stored yet
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// Encryption

	private static byte[] encrypt(byte[] bytes) {
		// When RC4.getInstance returns null, the bytes pass through unchanged; decrypt does the
		// same, so saved and loaded data still match.
		RC4 rc4 = RC4.getInstance();
		if (rc4 != null) {
			return rc4.encrypt(bytes);
		} else {
			return bytes;
		}
	}

	private static byte[] decrypt(byte[] bytes) {
		RC4 rc4 = RC4.getInstance();
		if (rc4 != null) {
			return rc4.decrypt(bytes);
		} else {
			return bytes;
		}
	}

}
