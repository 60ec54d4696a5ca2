/*
 * Fetches one user's profile by GET, appending the first parameter to USERINFO_PATH, and parses a
 * successful reply into a User. Other status codes yield the decoded body text; exceptions,
 * including a malformed JSON body, yield failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class UserInfoTask extends BaseTask {

	public UserInfoTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ResEntity re = HttpUtils.sendGetRequestEntity(ServerPath.USERINFO_PATH + params[0]);
			if (re.code == ResEntity.S_OK) {
				result = JsonUtil.parseUser(new JSONObject(re.jsonStr));
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = StringTool.unicodeToString(re.jsonStr);
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
