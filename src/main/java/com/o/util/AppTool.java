package com.o.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * @ClassName: AppTool
 * @Description: 提示信息工具类, tsMsg 短提示, tlMsg 长提示
 * 
 */
public class AppTool {

	public static void tsMsg(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void tlMsg(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
}
