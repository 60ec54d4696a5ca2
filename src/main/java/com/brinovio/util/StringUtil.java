package com.brinovio.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 判断字符串是否为null或长度为0(不去空格, "null"不算空)
	 */
	public static boolean isNullOrEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
