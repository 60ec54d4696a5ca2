/*
 * GETs the URL given as the first parameter and stores the body as the result, or failedStr with a
 * failed flag when the body is null or the request throws.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;

/**
 * GET 请求,返回字符串内容(如注册协议)
 */
public class SimpleStringTask extends BaseTask {

	public SimpleStringTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String str = HttpUtils.sendGetRequest("" + params[0]);
			if (str != null) {
				result = str;
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = failedStr;
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
