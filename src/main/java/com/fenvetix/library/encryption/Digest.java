package com.fenvetix.library.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（小写十六进制）
 */
public class Digest {

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 字符串（UTF-8）的摘要；null 得到 null
	 */
	public static String digest(String text) {
		if (text == null) {
			return null;
		}
		try {
			return toHex(md5().digest(text.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			return toHex(md5().digest(text.getBytes()));
		}
	}

	/**
	 * 文件内容的摘要；文件不存在或读失败得到 null
	 */
	public static String digest(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		MessageDigest md = md5();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
