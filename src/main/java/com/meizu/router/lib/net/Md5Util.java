package com.meizu.router.lib.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Lower-case hex digits, used by md5Hex.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * get md5 of file
	 * @param file
	 * @return md5 value or null if file is null or not exist
	 */
	public static String md5OfFile(File file) {
		String md5 = null;

		// Returns null for a null or missing file and when reading fails.
		if (file != null && file.exists()) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
				md5 = md5OfStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return md5;
	}

	/**
	 * get the md5 of stream, the stream is closed afterwards
	 * @param is
	 */
	public static String md5OfStream(InputStream is) {
		String md5 = null;

		// A null stream returns null. The stream is always closed here, even on error, so callers
		// must not reuse it.
		if (is != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[4096];
				int len = 0;
				// Reading stops at end of stream (-1) or on a zero-length read.
				while ((len = is.read(buffer)) > 0) {
					md.update(buffer, 0, len);
				}
				byte[] digest = md.digest();
				// The result is padded with leading zeros to 32 characters, as md5Hex does.
				md5 = String.format("%032x", new BigInteger(1, digest));
			} catch (Exception e) {
				Log.AppLog.warn("MD5Util", "getFileMd5: " + e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.AppLog.warn("MD5Util", "getFileMd5: " + e);
					}
				}
			}
		}
		return md5;
	}

	/**
	 * md5 of pass-in bytes
	 * @param bytes
	 * @return md5
	 */
	public static byte[] md5(byte[] bytes) {

		byte[] digest = null;
		if (bytes != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				digest = md.digest(bytes);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return digest;
	}

	/**
	 * convert md5 to hex string
	 * @param bytes
	 * @return null if md5 is null or length is less than 1.
	 */
	public static String md5Hex(byte[] bytes) {
		// The input is hashed first; this is not a plain hex encoding of bytes.
		byte[] md5 = md5(bytes);
		String hexString = null;
		if (md5 != null && md5.length >= 1) {

			char[] result = new char[md5.length * 2];
			for (int i = 0; i < md5.length; i++) {
				// The mask undoes sign extension. For example, byte 0xA5 (-91) gives 'a' then '5'.
				result[i * 2] = HEX_DIGITS[(md5[i] >>> 4) & 0x0f];
				result[i * 2 + 1] = HEX_DIGITS[md5[i] & 0x0f];
			}
			hexString = new String(result);

		}
		return hexString;
	}
}
