/*
 * Pairs deletes across the chat-record and recent-contact stores: one removes a single contact's
 * entries from both, the other wipes both stores entirely.
 */
package com.brinovio.util;

import android.content.Context;

import com.brinovio.db.DBChatService;
import com.brinovio.db.DBRecentUserService;

public class DBChatUserUtil {
	/*
	 * 删除一个永久最近联系人和其关联的所有聊天记录（好友）
	 */
	public static void delOneAllMsgAndRecentRecord(Context mContext,String userID,String fid){//删除一个好友的最近联系人和好友聊天记录都删除
		DBRecentUserService.delRecentUser(mContext,userID,fid);
		DBChatService.deletePsersonItem(mContext,userID,fid);
	}
	/*
	 * 删除所有本地聊天记录和最近联系人(谨慎使用)
	 */
	public static void delAllDBChatAndRecent(Context mContext){
		DBChatService.deleteAllChat(mContext);
		DBRecentUserService.delAll(mContext);
	}
}
