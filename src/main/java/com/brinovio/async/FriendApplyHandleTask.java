/*
 * Handles a friend request. params[0] is appended to the handle path and params[1] is sent as the
 * action field. The server's reply, converted by StringTool.unicodeToString, goes to onSuccess or
 * onError depending on whether the code equals S_OK.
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
 * 好友申请处理
 *
 */
public class FriendApplyHandleTask extends BaseTask {

	public FriendApplyHandleTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 处理ID,既为,好友列表ID
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("action", ""+params[1]));

			// The id travels in the URL while the action travels in paramsList, so both params are
			// required.
			ResEntity re = new HttpUtils().url(ServerPath.FRIENDS_APPLY_HANDLE_PATH + params[0]).p(paramsList).send();

			if (re.code == ResEntity.S_OK) {
				result=StringTool.unicodeToString(re.jsonStr);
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
