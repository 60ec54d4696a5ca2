/*
 * Adds a friend by system number for the user in params[0], posting uid and systemNum to the
 * add-friend endpoint. On S_OK the callback gets a fixed confirmation string, on other codes the
 * converted reply, and on exceptions failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通过系统编号添加好友
 * 
 */
public class FriendAddByNumTask extends BaseTask {

	public FriendAddByNumTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("uid", "" + params[0]));
			paramsList.add(new BasicNameValuePair("systemNum", "" + params[1]));

			// The response body is read only on failure; a successful reply's content is
			// discarded.
			ResEntity re = new HttpUtils().url(ServerPath.ADD_FRIEND_BYNUM_PATH).p(paramsList).send();
			if (re.code == ResEntity.S_OK) {
				result="添加好友成功";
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
