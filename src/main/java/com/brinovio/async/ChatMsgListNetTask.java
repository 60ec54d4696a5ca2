/*
 * Fetches chat messages with a GET whose URL ServerPath.getChatPath builds from five text
 * parameters, then parses the JSON array together with the login id. Success gives the parsed
 * list, a non-OK code gives the converted body, and any exception gives failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import org.json.JSONArray;

/**
 * 聊天消息列表
 *
 */
public class ChatMsgListNetTask extends BaseTask {

	public ChatMsgListNetTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 登录用户ID必选
			String loginid = "" + params[0];
			// 好友ID
			String fid = "" + params[1];
			// 聊天内容ID选填,当前会话的最后一个消息ID
			String chatid = "" + params[2];
			// 游标选填,方向为-1(表示以这个游标为最后x条记录-1),方向为1(表示以这个游标为第一条记录+1).
			String Cursor = "" + params[3];
			// :聊天起始时间,查询的开始时间该字段由客户端控制为上次需要最后一条记录的时间字段.
			String Start = "" + params[4];

			ResEntity re = HttpUtils.sendGetRequestEntity(
					ServerPath.getChatPath(loginid, fid, chatid, Cursor, Start));
			if (re.code == ResEntity.S_OK) {
				JSONArray fja = new JSONArray(re.jsonStr);
				result = JsonUtil.parseChatMsgList(fja,loginid);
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
