/*
 * Computes a file's MD5 as 32 upper-case hex digits. The file is streamed through MessageDigest in
 * 8 KB chunks, each digest byte becomes a colon-separated hex pair, and the colons are then
 * stripped. A missing file, a read error or an unavailable algorithm returns null, and the stream,
 * once opened, is closed on every path.
 */
package com.elvovia.newvair.mycode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calculate the hash code of a file
 * */
public class FileMd5Util {

	public static String computeFileMd5(final File file) {
		FileInputStream fis = null;
		MessageDigest digester = null;
		String md5 = null;
		try {
			// 获取算法实例
			digester = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] byteBuffer = new byte[8192];
			int byteCount;

			while ((byteCount = fis.read(byteBuffer)) != -1) {
				digester.update(byteBuffer, 0, byteCount);
			}

			byte[] digest = digester.digest();
			md5 = toHexString(digest).replace(":", "").toUpperCase();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (NoSuchAlgorithmException e) {
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
	}

	private static String toHexString(byte[] hash) {
		StringBuffer sb = new StringBuffer();
		int len = hash.length;
		for (int i = 0; i < len; i++) {
			byte b = hash[i];
			appendHexByte(b, sb);
			if (i < len - 1) {
				sb.append(":");
			}
		}
		return sb.toString();
	}

	private static void appendHexByte(byte b, StringBuffer sb) {
		// Masking with 0xf0 before the shift keeps the index non-negative despite sign extension:
		// byte 0xAB gives chars[10] 'A', then chars[11] 'B'.
		char[] chars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		sb.append(chars[(b & 0xf0) >> 4]).append(chars[b & 0xf]);

	}
}
