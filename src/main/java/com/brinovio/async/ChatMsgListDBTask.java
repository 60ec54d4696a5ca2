/*
 * Loads chat messages from the local database through DBChatService and the application context,
 * for the given user id, friend id and time text, with no network call.
 */
package com.brinovio.async;

import com.o.net.NetCallBack;
import com.brinovio.app.CustomApplication;
import com.brinovio.db.DBChatService;

/**
 * 离线聊天消息列表 数据库加载
 *
 */
public class ChatMsgListDBTask extends BaseTask {

	public ChatMsgListDBTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 登录用户ID必选
			String loginid = "" + params[0];
			//好友ID
			String fid = "" + params[1];
			//当前时间
			String curTime = "" + params[2];

			result = DBChatService.queryChatList(CustomApplication.mContext, loginid, fid,curTime);
			// Success is set whenever the query returns without throwing, so an empty or null list
			// still goes to onSuccess.
			flag = FLAG_SUCCESS;
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
