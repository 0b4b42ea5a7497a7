/*
 * Builds an RC4 cipher keyed with the MD5 digest of KEY. getInstance runs the key schedule once
 * into the shared sPerm table, and each instance clones that table so it keeps its own keystream
 * position. encrypt and decrypt are the same XOR step, and every call continues the stream where
 * the previous call stopped.
 */
package com.norrotro.network.tcp.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RC4 {

	private static final String KEY = "RC4_KEY_PLACEHOLDER";

	/**
	 * Key-scheduled permutation shared by all instances. It is filled once under the class lock
	 * and only read after that.
	 */
	private static byte[] sPerm = null;
	private static int sKeyLen = 0;

	public static synchronized RC4 getInstance() {
		if (sPerm == null) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.reset();
				digest.update(KEY.getBytes());
				byte[] key = digest.digest();
				sKeyLen = key.length;
				int j = 0, i = 0;
				sPerm = new byte[256];

				for (i = 0; i < 256; i++) {
					sPerm[i] = (byte) i;
				}

				j = 0;
				for (i = 0; i < 256; i++) {
					// sPerm and key hold signed bytes, so the sum can be negative. Masking with
					// 255 still gives the correct index mod 256.
					j += sPerm[i] + key[i % sKeyLen];
					j &= 255;
					byte t = sPerm[i];
					sPerm[i] = sPerm[j];
					sPerm[j] = t;
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// Callers receive null when MD5 is unavailable.
				return null;
			}
		}
		return new RC4();
	}

	private int mIndex1;
	private int mIndex2;

	private byte[] mPerm;

	private RC4() {
		reset();
	}

	/**
	 * Rewinds this instance to the start of the keystream. Both ends must be at the same position
	 * for decryption to match.
	 */
	public void reset() {
		mPerm = sPerm.clone();
		mIndex1 = mIndex2 = 0;
	}

	public byte[] encrypt(byte[] plaintext) {

		byte ciphertext[] = new byte[plaintext.length];
		for (int i = 0; i < plaintext.length; i++) {
			mIndex1 = (mIndex1 + 1) & 255;
			mIndex2 = (mIndex2 + mPerm[mIndex1]) & 255;
			byte t = mPerm[mIndex1];
			mPerm[mIndex1] = mPerm[mIndex2];
			mPerm[mIndex2] = t;

			int j = (mPerm[mIndex1] + mPerm[mIndex2]) & 255;
			ciphertext[i] = (byte) ((plaintext[i] ^ mPerm[j]));
		}
		return ciphertext;
	}

	public byte[] decrypt(byte[] ciphertext) {
		return encrypt(ciphertext);
	}

}
