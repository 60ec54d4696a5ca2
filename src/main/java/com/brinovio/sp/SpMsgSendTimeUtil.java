/*
 * Persists one long value under the key "MSG_SEND_TIME" in the preferences file of the same name.
 * getSendTime returns 0 until a value is saved.
 */
package com.brinovio.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.brinovio.app.CustomApplication;

public class SpMsgSendTimeUtil {

	public static String MSG_SEND_TIME = "MSG_SEND_TIME";

	/**
	 * Write failures are printed and ignored, so the previous value stays.
	 */
	public static void saveSendTime(long sendTIme) {
		try {
			SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(MSG_SEND_TIME, Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putLong("MSG_SEND_TIME", sendTIme);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static long getSendTime() {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(MSG_SEND_TIME, Context.MODE_PRIVATE);
		return mSharedPreferences.getLong("MSG_SEND_TIME", 0);
	}
}
