/*
 * Two static helpers: a click-debounce check whose last accepted time lives in a static field
 * shared by every caller, and an asynchronous xUtils POST whose outcome is only logged.
 */
package com.brinovio.util;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brinovio.common.ServerPath;

public class MyHttp {
	
	/** 上一次点击的时间 */
	private static long lastClickTime;

	/***
	 * 判断是否快速点击：距上一次有效点击的间隔大于0且小于maxtime时返回true；否则记录本次点击时间并返回false
	 * @param maxtime 屏蔽点击的时间间隔
	 * @return true:is fast click
	 */
	public static boolean isFastDoubleClick(long maxtime) {
		// A click within maxtime of the last accepted one returns true without updating
		// lastClickTime, so the window always starts at the last accepted click. With
		// lastClickTime 1000 and maxtime 500, a click at 1300 is rejected and one at 1600 is
		// accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < maxtime) {
			Log.i("test", "太快了");
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static void getSysMassegeList(){
		RequestParams params = new RequestParams();
        HttpUtils http=new HttpUtils();
        // Sends an empty parameter set; the callbacks only log the result or the error message.
        http.send(HttpRequest.HttpMethod.POST,
        		ServerPath.USER_SEARCH_PATH,
		        params,
		        new RequestCallBack<String>() {
		
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	Log.i("test", "成功=="+responseInfo.result);
		    }
		
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Log.i("test", "错误=="+msg);
		    }
		});
	}

}
