/*
 * Asks the server for a login verification code for the mobile number in params[0]. It stores
 * either the parsed reply or the server's error text in the inherited result and flag.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取登陆验证码
 */
public class YzmGetTask extends BaseTask {

	public YzmGetTask(NetCallBack callBack) {
		super();
		this.callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			// Concatenating with "" turns the value into text, so a null becomes "null".
			p.add(new BasicNameValuePair("mobile", params[0] + ""));
			ResEntity re = new HttpUtils().url(ServerPath.YZM_PATH).p(p).send();
			if (re.code == ResEntity.S_OK) {
				result = JsonUtil.parseYzmStruct(new JSONObject(re.jsonStr));
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				// On a non-OK code, the raw reply passes through unicodeToString and becomes the
				// result.
				result = StringTool.unicodeToString(re.jsonStr);
			}
		} catch (Exception e) {
			// Any exception, including a JSON parse error on an OK reply, ends as failedStr.
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}

		return result;
	}

   
}
