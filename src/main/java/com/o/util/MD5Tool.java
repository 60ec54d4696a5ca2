package com.o.util;

import java.security.MessageDigest;

/**
 * 
 * @ClassName: MD5Tool
 * @Description: MD5 摘要(32位小写十六进制)
 * 
 */
public class MD5Tool {

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
