package com.system.cd_android;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the trial and registration values in the ini file. The key text gives the DES key (its
 * first 8 bytes); cipher text is written as upper-case hex so that it fits on one ini line.
 */
public class EncodeString {
	private SecretKey Key;

	public EncodeString(String KeyStr) throws Exception {
		Key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KeyStr.getBytes("UTF-8")));
	}

	// 加密
	public String encrypt(String Str) throws Exception {
		return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(Str.getBytes("UTF-8")));
	}

	// 解密
	public String decrypt(String Str) throws Exception {
		byte[] data = new byte[Str.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(Str.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}

	private Cipher cipher(int Mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Mode, Key);
		return cipher;
	}

	/**
	 * The registration code of a device ID ("MS" + 6 characters): 16 upper-case hex digits taken
	 * from the ID's MD5, so it can never equal the 8-character trial marker.
	 */
	public static String GetRegNumBySerial(String Serial) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Serial.getBytes("UTF-8"));
		return toHex(digest).substring(0, 16);
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
