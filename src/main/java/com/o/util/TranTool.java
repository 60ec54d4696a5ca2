package com.o.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * @ClassName: TranTool
 * @Description: 界面跳转工具类, Bundle 作为 Intent 的 extras 传递
 * 
 */
public class TranTool {

	public static void toAct(Context ctx, Class<?> cls) {
		start(ctx, cls, null, 0);
	}

	public static void toAct(Context ctx, Class<?> cls, Bundle b) {
		start(ctx, cls, b, 0);
	}

	/** 清除目标界面之上的界面, 已存在时走 onNewIntent */
	public static void toActClearTop(Context ctx, Class<?> cls) {
		start(ctx, cls, null, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static void toActClearTop(Context ctx, Class<?> cls, Bundle b) {
		start(ctx, cls, b, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/** 从广播或服务中打开界面 */
	public static void toPushAct(Context ctx, Class<?> cls, Bundle b) {
		start(ctx, cls, b, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private static void start(Context ctx, Class<?> cls, Bundle b, int flags) {
		Intent intent = new Intent(ctx, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		if (!(ctx instanceof Activity)) {
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		intent.addFlags(flags);
		ctx.startActivity(intent);
	}
}
