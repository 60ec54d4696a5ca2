/*
 * Deletes a friendship by posting uid and fid to the friend-delete endpoint. S_OK yields a fixed
 * confirmation string for onSuccess. Any other code passes the raw body, without unicode
 * conversion, to onError, and an exception passes failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.brinovio.common.ServerPath;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除好友
 * 
 */
public class FriendDelTask extends BaseTask {

	public FriendDelTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 好友ID
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// params[0] is sent as uid and params[1] as fid; both must be present.
			paramsList.add(new BasicNameValuePair("uid", "" + params[0]));
			paramsList.add(new BasicNameValuePair("fid", "" + params[1]));

			ResEntity re = new HttpUtils().url(ServerPath.FRIEND_DEL_PATH).p(paramsList).send();
			if (re.code==ResEntity.S_OK) {
				result="删除成功";
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result =re.jsonStr;
			}

		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}

		return result;
	}

}
