package com.o.util;

import android.content.Context;

/**
 * 
 * @ClassName: PhoneUtil
 * @Description: 手机屏幕相关信息
 * 
 */
public class PhoneUtil {

	/** 屏幕宽度(px) */
	public static int getDMWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}
}
