/*
 * Stores the login name and password through BASE64Tool.encryptBASE64 in the "LOGIN_NAME"
 * preferences file. A separate auto-login flag goes in the "AUTO" file. Every access goes through
 * the application context.
 */
package com.brinovio.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.o.util.BASE64Tool;
import com.brinovio.app.CustomApplication;

public class SpLoginUtil {

	public static String LOGIN_INFO = "LOGIN_NAME";
	public static String AUTO_LOGIN = "AUTO";

	/**
	 * commit writes synchronously, and any failure is printed and dropped.
	 */
	public static void saveLoginInfo(String loginName, String pwd) {
		try {
			SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("login_name", BASE64Tool.encryptBASE64(loginName));
			editor.putString("dwp", BASE64Tool.encryptBASE64(pwd));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a two-element array holding the name and then the password. If decoding throws, the
	 * entries not yet filled stay null.
	 */
	public static String[] getLoginInfo() {
		String[] result = new String[2];
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		try {
			result[0] = BASE64Tool.decryptBASE64(mSharedPreferences.getString("login_name", ""));
			result[1] = BASE64Tool.decryptBASE64(mSharedPreferences.getString("dwp", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Overwrites both keys with empty strings instead of removing them. The auto-login flag is
	 * left unchanged.
	 */
	public static void clear() {
		try {
			SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("login_name", "");
			editor.putString("dwp", "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAutoLogin(boolean b) {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(AUTO_LOGIN, Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean("auto", b);
		editor.commit();
	}
	
	public static boolean getAutoLogin() {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(AUTO_LOGIN, Context.MODE_PRIVATE);
		// Returns false when the flag was never set.
		return mSharedPreferences.getBoolean("auto", false);
	}
}
