/*
 * Shows a ShareSDK panel whose title and notification are a fixed app name and whose text puts
 * that name in 【】 before SHARE_TEXT. imgUrl is added as the image when ObjTool.isNotNull accepts
 * it.
 */
package com.brinovio.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.o.util.ObjTool;
import com.brinovio.apps.R;

public class ShareWebUtil {
	/** 分享文字 */
	public static String SHARE_TEXT = "友爱风铃分享测试文字";
	/**
	 * 显示分享界面 context 上下文 appName 未使用，固定为app名称 imgUrl 网络图片url
	 *
	 */
	public static void showSharePane(Context context, String appName,
			String imgUrl) {
		// The appName argument is always overwritten, so callers cannot change the name shown.
		appName = "友爱风铃";
		String text = "【" + appName + "】" + SHARE_TEXT;
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, appName);
		// 分享的名称
		oks.setTitle(appName);
		// 分享的内容
		oks.setText(text);
		if (ObjTool.isNotNull(imgUrl)) {
			oks.setImageUrl(imgUrl);
		}
		oks.show(context);
	}
}
