/*
 * Stores and reads plain strings in one private preferences file named by SP_NAME, through the
 * application context, which must exist before the first call.
 */
package com.brinovio.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovio.app.CustomApplication;

/**
 * 通用字符串保存 (一个SharedPreferences文件)
 */
public class SpStringUtil {

	public static String SP_NAME = "SP_STRING";

	public static String get(String key) {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// A missing key returns null.
		return mSharedPreferences.getString(key, null);
	}

	public static void save(String key, String value) {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when save returns.
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
