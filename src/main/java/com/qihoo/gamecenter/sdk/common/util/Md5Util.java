/*
 * Computes MD5 digests of strings, as lowercase hex or as raw bytes in a String, and of file
 * contents as hex. The string methods return their input unchanged when it is null or empty or the
 * digest fails, while fileMd5 returns null; toHex does the encoding for both hex outputs.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5Hex(String data) {
		try {
			if (!TextUtils.isEmpty(data)) {
				byte[] bytes = data.getBytes("UTF-8");

				if (bytes == null || bytes.length <= 0) {
					return data;
				}

				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(bytes);

				// For any non-empty input the result is 32 hex characters, two per digest byte.
				return toHex(md5.digest());
			}

		} catch (NoSuchAlgorithmException e) {
			TraceLog.error("MD5Util", e.toString());
		} catch (UnsupportedEncodingException e) {
			TraceLog.error("MD5Util", e.toString());
		} catch (Exception e) {
			TraceLog.error("MD5Util", e.toString());
		}

		return data;
	}

	public static String md5Raw(String data) {
		try {
			if (!TextUtils.isEmpty(data)) {
				byte[] bytes = data.getBytes("UTF-8");

				if (bytes == null || bytes.length <= 0) {
					return data;
				}

				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(bytes);
				byte[] md5bytes = md5.digest();

				// Decodes the 16 digest bytes with the platform default charset, so the result
				// depends on that charset.
				return new String(md5bytes);
			}

		} catch (NoSuchAlgorithmException e) {
			TraceLog.error("MD5Util", e.toString());
		} catch (UnsupportedEncodingException e) {
			TraceLog.error("MD5Util", e.toString());
		} catch (Exception e) {
			TraceLog.error("MD5Util", e.toString());
		}

		return data;
	}

	public static String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift keeps a negative byte in 0..15: byte 0xA7 is the int -89,
			// (-89 & 0xf0) >> 4 is 10 and -89 & 0x0f is 7, giving "a7".
			ret.append(hexDigits[(bytes[i] & 0xf0) >> 4]).append(hexDigits[bytes[i] & 0x0f]);
		}

		return ret.toString();
	}

	private static final int BUFFER_SIZE = 1024;

	public static String fileMd5(File file) {
		// A directory or missing path gives null; a null file throws NullPointerException.
		if (!file.isFile()) {

			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[BUFFER_SIZE];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
		return toHex(digest.digest());
	}
}
