// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: error logging through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg) {
		Log.e("xUtils", msg + "");
	}
}
