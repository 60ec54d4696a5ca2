/*
 * Static entry points for the chat table. Each method opens its own DBChatDao, runs one operation
 * and closes it again, so callers never hold a connection. Saving is an upsert keyed by message
 * id: a message whose id is already stored overwrites that row, and any other message is inserted
 * as a new row. Queries return the DAO's lists as they are.
 */
package com.brinovio.db;

import android.content.Context;

import com.o.util.DLog;
import com.brinovio.model.ChatMsgStruct;

import java.util.ArrayList;
import java.util.List;

public class DBChatService {
	static  String tag = "DBChatService";
	/**
	 * Returns the result for the last message only: a row id for an insert or a changed-row count
	 * for an update, and 0 for an empty list.
	 */
	public static long saveChatList(Context context, ArrayList<ChatMsgStruct> list) {
		long  result=0;
		DLog.d(tag, "saveChatList:  insert size:"+list.size());
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		for(ChatMsgStruct msg :list){
			if(dao.hasRecordChat(msg.id+"")==0){
				result = dao.insertChat(msg);
			}else{
				result=dao.updateChat(msg);
			}
		
		}
		dao.close();
		return result;
	}
	/**
	 * Same upsert as saveChatList for a single message, returning the insert row id or the update
	 * count.
	 */
	public static long saveChat(Context context, ChatMsgStruct msg) {
		long  result=0;
		DBChatDao dao = new DBChatDao(context);
		dao.open();
			if(dao.hasRecordChat(msg.id+"")==0){
				result = dao.insertChat(msg);
			}else{
				result=dao.updateChat(msg);
			}
		dao.close();
		return result;
	}
	/**
	 * 最近的聊天人(按时间倒序)--最新的一条信息
	 * @param context
	 * @param uid
	 * @return
	 */
	public static ArrayList<ChatMsgStruct> queryChatRecent(Context context,String uid) {
		// Gives one entry per conversation partner, with the newest conversation first.
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		ArrayList<ChatMsgStruct> list =dao.selectChatListRecent(uid);
		dao.close();
		
		return list;
	}
	/**
	 * 
	 * @param context
	 * @param uid
	 * @param fid
	 * @param time 2014-05-01 14:31:33
	 * @return
	 */
	public static ArrayList<ChatMsgStruct> queryChatList(Context context,String uid,String fid,String time) {
		// Pass an empty time for the newest page, then the time of the oldest message shown to
		// load the page before it.
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		ArrayList<ChatMsgStruct> list =dao.selectChatList(uid, fid,time);
		dao.close();
		
		return list;
	}
	/**
	 * 查询全部记录
	 * @param context
	 * @param uid
	 * @param fid
	 * @return
	 */
	public static ArrayList<ChatMsgStruct> queryChatListAll(Context context,String uid,String fid) {
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		ArrayList<ChatMsgStruct> list =dao.selectChatListAll(uid, fid);
		dao.close();
		
		return list;
	}
	
	/**
	 * 删除某条信息
	 * @param context
	 * @param id
	 * @return
	 */
	public static long deleteChatItem(Context context, String id) {
		long  result=0;
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		dao.deleteChatItem(id);
		dao.close();
		return result;
	}
	/**
	 * 删除和某人的聊天记录
	 * @param context
	 * @param uid
	 * @param fid
	 * @return
	 */
	public static long deletePsersonItem(Context context, String uid,String fid) {
		long  result=0;
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		dao.deletePersonItem(uid, fid);
		dao.close();
		return result;
	}
	/**
	 * 清空聊天
	 * @param context
	 * @return
	 */
	public static long deleteAllChat(Context context) {
		long  result=0;
		DBChatDao dao = new DBChatDao(context);
		dao.open();
		dao.deleteAllChat();
		dao.close();
		return result;
	}
	
	/**
	 * Clears the table, saves six sample messages, prints the recent-conversation list for user
	 * "2", and clears the table again, so running it wipes any stored chat.
	 */
	public static void test(Context mContext){
		ArrayList<ChatMsgStruct> list = new ArrayList<ChatMsgStruct>();
		ChatMsgStruct d1 = new ChatMsgStruct("1", "2", "1", "text", "hhhhaaa1", "2014-05-01 14:31:33");
		ChatMsgStruct d2 = new ChatMsgStruct("2", "2", "1", "text", "hhhhaaa2", "2014-05-06 14:31:33");
		ChatMsgStruct d3 = new ChatMsgStruct("3", "1", "2", "text", "hhhhaaa3", "2014-05-04 14:31:33");
		ChatMsgStruct d4 = new ChatMsgStruct("4", "3", "2", "text", "hhhhaaa4", "2014-05-03 14:31:33");
		ChatMsgStruct d5 = new ChatMsgStruct("5", "2", "3", "text", "hhhhaaa5", "2014-05-05 14:31:33");
		ChatMsgStruct d6 = new ChatMsgStruct("6", "2", "4", "text", "hhhhaaa6", "2014-05-02 14:31:33");
		list.add(d1);
		list.add(d2);
		list.add(d3);
		list.add(d4);
		list.add(d5);
		list.add(d6);
		
		deleteAllChat(mContext);
		saveChatList(mContext, list);
		
		ArrayList<ChatMsgStruct> rl = queryChatRecent(mContext, "2");
		printL(rl);
		deleteAllChat(mContext);
		System.out.println("-------------");
	}
	
	
	public static void printL(List<ChatMsgStruct> rl){
		for(ChatMsgStruct d :rl){
			System.out.println(d.toString());
		}
	}
}
