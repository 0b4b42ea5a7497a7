/*
 * Frames packets for the TCP link. Each frame has a 16-byte big-endian header followed by a body
 * of exactly the length that the header states. write takes the body from an HttpEntity or else
 * from mJSON, RC4-encrypts it when a cipher is given, and sends header and body in one write.
 * readFromStream reverses this: it parses the header, reads the body, and decrypts it with the
 * same cipher. The RC4 objects carry stream state, so frames on each side must pass through their
 * cipher in the order they cross the wire.
 */
package com.norrotro.network.tcp.packet;

import android.util.Log;

import com.norrotro.network.Constants;
import com.norrotro.network.entity.HttpEntity;
import com.norrotro.network.tcp.crypto.RC4;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class Packet implements Serializable {

	private static final short NSHEAD_BODY_JSON = 1;

	private static final int NSHEAD_BODY_ENCRYPTED_MASK = 0x00008000;

	private static final int NSHEAD_MAGICNUM = 0xFB709394;

	private static final int NSHEAD_T_SIZE = 16;

	public static final short NSHEAD_TYPE_REGISTER = 0;

	public static final short NSHEAD_TYPE_LOGIN = 1;

	public static final short NSHEAD_TYPE_CHB = 4;

	public static final short NSHEAD_TYPE_MESSAGE = 5;

	public static final String PREF_MSG_NO = "message_no";

	protected String mProvider;
	protected int mJSONLength;
	/**
	 * Body that is sent when no HttpEntity is set. It is transient, so it is dropped on
	 * serialization, and readFromStream never fills it.
	 */
	protected transient JSONObject mJSON;

	// 16-byte header, big endian:
	// code, encrypt type, ext1, ext2 (1 byte each), session id, command, body length (int each)
	protected byte mCode;
	protected byte mEncryptType;
	protected byte mExtention1;
	protected byte mExtention2;
	protected int mSessionID;
	protected int mCommand;
	protected int mBodyLength;

	protected transient HttpEntity mHttpEntity;

	/**
	 * Body of a received frame, already decrypted when readFromStream was given an RC4.
	 */
	protected byte[] mResponseData;

	public Packet(short type) {
		mType = type;
	}

	public Packet() {

	}

	public static short getNsheadBodyJson() {
		return NSHEAD_BODY_JSON;
	}

	public static int getNsheadBodyEncrypedMask() {
		return NSHEAD_BODY_ENCRYPTED_MASK;
	}

	public static int getNsheadMagicnum() {
		return NSHEAD_MAGICNUM;
	}

	public static int getNsheadTSize() {
		return NSHEAD_T_SIZE;
	}

	public static short getNsheadTypeRegister() {
		return NSHEAD_TYPE_REGISTER;
	}

	public static short getNsheadTypeLogin() {
		return NSHEAD_TYPE_LOGIN;
	}

	public static short getNsheadTypeChb() {
		return NSHEAD_TYPE_CHB;
	}

	public static short getNsheadTypeMessage() {
		return NSHEAD_TYPE_MESSAGE;
	}

	public static String getPrefMsgNo() {
		return PREF_MSG_NO;
	}

	public void setJSON(JSONObject jSON) {
		mJSON = jSON;
	}

	public int getMagic() {
		return mMagic;
	}

	/**
	 * Set by the typed subclass constructors. mType, mVersion, mMagic and mBodyType are not among
	 * the bytes that write produces.
	 */
	protected short mType;

	protected short mVersion = 1;

	protected int mMagic = 0;

	protected int mBodyType = -1;

	public void setMagic(int magic) {
		mMagic = magic;
	}

	public void setBodyType(int bodyType) {
		mBodyType = bodyType;
	}

	public int getBodyType() {
		return mBodyType;
	}

	public short getType() {
		return mType;
	}

	public void setType(short type) {
		mType = type;
	}

	public short getVersion() {
		return mVersion;
	}

	public void setVersion(short version) {
		this.mVersion = version;
	}

	public String getProvider() {
		return mProvider;
	}

	public void setProvider(String provider) {
		this.mProvider = provider;
	}

	public int getJSONLength() {
		return mJSONLength;
	}

	public void setJSONLength(int jSONLength) {
		mJSONLength = jSONLength;
	}

	public JSONObject getJSON() {
		return mJSON;
	}

	/**
	 * Throws JSONException when json is not a JSON object.
	 */
	public void setJSON(String json) throws JSONException {
		this.mJSON = new JSONObject(json);
	}

	public int getBodyLength() {
		return mBodyLength;
	}

	public void setBodyLength(int bodyLength) {
		mBodyLength = bodyLength;
	}

	public byte getCode() {
		return mCode;
	}

	public void setCode(byte code) {
		mCode = code;
	}

	public byte getEncryptType() {
		return mEncryptType;
	}

	public void setEncryptType(byte encryptType) {
		mEncryptType = encryptType;
	}

	public byte getExtention1() {
		return mExtention1;
	}

	public void setExtention1(byte extention1) {
		mExtention1 = extention1;
	}

	public byte getExtention2() {
		return mExtention2;
	}

	public void setExtention2(byte extention2) {
		mExtention2 = extention2;
	}

	public int getSessionID() {
		return mSessionID;
	}

	public void setSessionID(int sessionID) {
		mSessionID = sessionID;
	}

	public int getCommand() {
		return mCommand;
	}

	public void setCommand(int command) {
		mCommand = command;
	}

	public Packet(int command, HttpEntity httpEntity) {
		mCommand = command;
		mHttpEntity = httpEntity;
		// write later replaces this value with the length of the body it actually sends.
		mBodyLength = httpEntity.getWriteSize();
	}

	public void write(DataOutputStream dos, RC4 rc4) throws IOException {
		Log.e(Constants.TAG, "write!" + Constants.DEBUG);
		// mJSON must be non-null when no entity is set. RC4 keeps the length unchanged, so
		// encryption does not alter the frame size.
		byte[] body = mHttpEntity != null ? mHttpEntity.getContentBytes() : mJSON.toString().getBytes("UTF-8");
		if (rc4 != null) {
			body = rc4.encrypt(body);
		}
		// For example, a 9-byte body gives a 25-byte frame whose last header int is 9.
		mBodyLength = body.length;
		dump();
		ByteBuffer buffer = ByteBuffer.allocate(NSHEAD_T_SIZE + mBodyLength);
		buffer.clear();
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(mCode);
		buffer.put(mEncryptType);
		buffer.put(mExtention1);
		buffer.put(mExtention2);

		buffer.putInt(mSessionID);
		buffer.putInt(mCommand);
		buffer.putInt(mBodyLength);
		buffer.put(body);
		buffer.flip();
		// array() returns the whole backing array regardless of position. The buffer was sized
		// exactly to header plus body, so the full frame is written.
		dos.write(buffer.array(), 0, NSHEAD_T_SIZE + mBodyLength);
		dos.flush();
	}

	/**
	 * readFully blocks until all 16 header bytes arrive and throws EOFException if the stream ends
	 * first. The returned Packet holds only header fields and the raw body, with mType 0 and mJSON
	 * null. setJSON must be called before JSON getters work.
	 */
	public static Packet readFromStream(DataInputStream dis, RC4 rc4)
			throws IOException {

		byte[] buf = new byte[NSHEAD_T_SIZE];
		dis.readFully(buf);
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		buffer.order(ByteOrder.BIG_ENDIAN);
		Packet p = new Packet();
		p.setCode(buffer.get());
		p.setEncryptType(buffer.get());
		p.setExtention1(buffer.get());
		p.setExtention2(buffer.get());
		p.setSessionID(buffer.getInt());
		p.setCommand(buffer.getInt());
		p.setBodyLength(buffer.getInt());

		// A negative length would reach readBody's buffer constructor. Rejecting it here reports
		// it as an IOException instead. A zero length passes and gives an empty body.
		if (p.getBodyLength() < 0) {
			throw new IOException("Invalid body length: " + p.getBodyLength());
		}

		byte[] data = readBody(dis, p.getBodyLength());
		// Decrypting each body immediately, in arrival order, keeps the receiving keystream
		// aligned with the sender's.
		if (rc4 != null) {
			data = rc4.decrypt(data);
		}

		Log.e(Constants.TAG, "getBodyLength" + p.getBodyLength());
		Log.e(Constants.TAG, "getBodyLength" + p.getBodyLength()
				+ " readLength" + p.getBodyLength());

		p.setResponseData(data);
		p.dump();
		return p;
	}

	/**
	 * Reads in 8192-byte chunks, so memory grows with the bytes actually received rather than with
	 * the header's claimed length. For example, length 20000 takes at least three reads (8192,
	 * 8192, 3616), because read may return fewer bytes. An early end of stream raises
	 * EOFException.
	 */
	private static byte[] readBody(DataInputStream dis, int length)
			throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length,
				chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public byte[] getResponseData() {
		return mResponseData;
	}

	public void setResponseData(byte[] responseData) {
		this.mResponseData = responseData;
	}

	public void dump() {
		if (Constants.DEBUG) {
			Log.e(Constants.TAG, "thread: " + Thread.currentThread().getName()
					+ ", mSessionID: " + mSessionID + ", mCommand: " + mCommand
					+ ", mBodyLength: " + mBodyLength + ", mEncryptType: "
					+ mEncryptType);
		}
	}

	public boolean validate() {
		return true;
	}
}
