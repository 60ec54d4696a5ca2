/*
 * Posts one chat message built from params[0] to params[3]. On S_OK it hands the callback the
 * object that JsonUtil.parseChatMsObj builds from the JSON reply. Non-OK replies give the
 * converted body to onError, and exceptions give failedStr.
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

public class ChatMsgAddTask extends BaseTask {

	public ChatMsgAddTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			//用户ID
			paramsList.add(new BasicNameValuePair("uid", "" + params[0]));
			//好友ID
			paramsList.add(new BasicNameValuePair("fid", "" + params[1]));
			//消息类型必须
			paramsList.add(new BasicNameValuePair("type", "" + params[2]));
			//聊天内容必选
			paramsList.add(new BasicNameValuePair("content", "" + params[3]));
			
			ResEntity re = new HttpUtils()
					.url(ServerPath.CHATMSG_ADD_PATH)
					.p(paramsList).send();
			
			if (re.code == ResEntity.S_OK) {
				// The sender id is passed as "" + params[0], the same text sent as uid, so the
				// parser sees exactly what the server received.
				result = JsonUtil.parseChatMsObj(new JSONObject(re.jsonStr),""+params[0]);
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
