package com.o.util;

import android.util.Base64;

/**
 * 
 * @ClassName: BASE64Tool
 * @Description: 基本的base64加解密工具
 * 
 */
public class BASE64Tool {

	/**
	 * 
	 * @Title: decryptBASE64
	 * @Description: 将BASE64编码的字符串s进行解码
	 * @param @param inStr
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String decryptBASE64(String inStr) throws Exception {
		// Uses the default charset; trim also drops whitespace at the ends of the decoded text.
		return new String(Base64.decode(inStr, Base64.DEFAULT)).trim();
	}

	/**
	 * 
	 * @Title: encryptBASE64
	 * @Description: BASE64编码
	 * @param @param sourceStr
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String encryptBASE64(String sourceStr) throws Exception {
		// trim removes the trailing newline that DEFAULT appends.
		return Base64.encodeToString(sourceStr.getBytes(), Base64.DEFAULT)
				.trim();
	}
}
