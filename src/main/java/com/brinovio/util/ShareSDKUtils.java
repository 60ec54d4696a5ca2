/*
 * Holds a context and initializes ShareSDK with it when onInit is called.
 */
package com.brinovio.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

/**
 * 网页分享(sharesdk://init)的ShareSDK初始化
 */
public class ShareSDKUtils {

	private Context context;

	public ShareSDKUtils(Context context) {
		this.context = context;
	}

	/**
	 * 网页请求初始化时调用
	 */
	public void onInit() {
		ShareSDK.initSDK(context);
	}
}
