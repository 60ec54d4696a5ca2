/*
 * Stores chat messages in one SQLite table and reads them back as ChatMsgStruct lists: either one
 * conversation between two users, or the latest message of each conversation a user has. Every
 * method uses the db field set by open(), so a caller builds the DAO, calls open() before any
 * other method, and calls close() afterwards. A conversation is matched in both directions, so a
 * row sent from A to B and one sent from B to A both belong to the pair (A, B). The nested
 * DBHelper creates the table when the database is first opened.
 */
package com.brinovio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.o.util.DLog;
import com.o.util.DateTool;
import com.o.util.ObjTool;
import com.brinovio.model.ChatMsgStruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聊天记录
 */
public class DBChatDao {
	/**
	 * Database file name that DBHelper's one-argument constructor passes on.
	 */
	static final String DB_NAME = "yafl_chat.db";
	static final String TAB_NAME_CHAT = "chat",
			//字段 
			ID = "id", C_ID = "c_id", C_FID = "c_fid", C_TYPE = "c_type",C_UID="c_uid",
			C_CONTENT="c_content",C_CREATE_TIME="c_create_time";
	
	//创建语句
	static String createTab_CHAT = "create table chat("
			+ ID
			+ " Integer  PRIMARY KEY autoincrement,"
			+ C_ID + " varchar(10)," 
			+ C_UID+ " varchar(10)," 
			+ C_FID + " varchar(510),"  //对方id
			+ C_TYPE + " varchar(10),"
			+ C_CONTENT +" varchar(80),"
			+ C_CREATE_TIME+" Integer );";
			
	static final String tag = "DBManager";

	/**表示每页的条数*/
	public static final int PAGE_SIZE=10;
	/**
	 * Null until open() runs; every query and write goes through it.
	 */
	SQLiteDatabase db;
	DBHelper dbHelper;
	Context context;

	public DBChatDao(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. The create
	 * time stored is whatever DateTool.strDateToTimeStamp returns for msg.time, and the read
	 * methods turn it back into a string.
	 */
	public long insertChat(ChatMsgStruct msg) {
		ContentValues cv = new ContentValues();
		cv.put(C_ID, msg.id);
		cv.put(C_UID, msg.uid);
		cv.put(C_FID, msg.fid);
		cv.put(C_TYPE, msg.type);
		cv.put(C_CONTENT, msg.text);
		cv.put(C_CREATE_TIME, DateTool.strDateToTimeStamp(msg.time));
		return db.insert(TAB_NAME_CHAT, null, cv);
	}
	public int updateChat(ChatMsgStruct msg) {
		ContentValues cv = new ContentValues();
		cv.put(C_ID, msg.id);
		cv.put(C_UID, msg.uid);
		cv.put(C_FID, msg.fid);
		cv.put(C_TYPE, msg.type);
		cv.put(C_CONTENT, msg.text);
		cv.put(C_CREATE_TIME, DateTool.strDateToTimeStamp(msg.time));
		// Rows are matched on c_id, the message id, not on the autoincrement id column; the result
		// is the number of rows changed, 0 when no row carries that id.
		return db.update(TAB_NAME_CHAT, cv, C_ID + "=?", new String[] { msg.id+""});
	}

	public int deleteChatItem(String id) {
		return db.delete(TAB_NAME_CHAT, C_ID + "=?", new String[] { id});
	}
	public int deletePersonItem(String uid,String fid) {
		// The two ids are bound twice in swapped order, so messages in both directions between the
		// two users are removed.
		return db.delete(TAB_NAME_CHAT, "("+C_UID + "=? and " + C_FID + "=? ) or "+"( "+C_UID +"=? and "+C_FID +"=?)", new String[] { uid ,fid,fid,uid});
	}
	public int deleteAllChat() {
		return  db.delete(TAB_NAME_CHAT, null , null);
	}
	
	/**
	 * Counts the rows that carry the given c_id; DBChatService inserts when this is 0 and updates
	 * otherwise.
	 */
	public int hasRecordChat(String id) {
		Cursor cursor = db.query(TAB_NAME_CHAT, new String[] { C_ID },C_ID + "=? ", new String[] { id }, null,
				null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * 
	 * 最近的会话 time空串为本地.
	 * @param uid
	 * @param fid
	 * @param time 2014-05-01 14:31:33
	 * @return
	 */
	public ArrayList<ChatMsgStruct> selectChatList(String uid,String fid,String time) {
		ArrayList<ChatMsgStruct> list = new ArrayList<ChatMsgStruct>();
		Cursor cursor;
		// A non-empty time pages backwards: only rows strictly older than that time, newest first,
		// at most PAGE_SIZE. For example, a first call with an empty time gets the ten newest
		// messages, and passing the time of the last of those returns the ten before them.
		if(ObjTool.isNotNull(time)){
			cursor =db.rawQuery("SELECT  * FROM "+TAB_NAME_CHAT+" WHERE  ((" +C_UID+ " = ? and "+C_FID+"=?) or ("+C_UID+"=? and "+C_FID+"= ?)) and "+
				C_CREATE_TIME+" <?"+" ORDER BY "+C_CREATE_TIME+" DESC limit 0,"+PAGE_SIZE , new String[] {uid,fid,fid,uid,DateTool.strDateToTimeStamp(time)+""});
		}else{
			cursor = db.rawQuery("SELECT * FROM "
					+ TAB_NAME_CHAT  
					+ " WHERE ((" +C_UID+ " = ? and "+C_FID+"=?) or ("+C_UID+"=? and "+C_FID+"= ?)) "+ " ORDER BY "+C_CREATE_TIME+" DESC "+" limit 0,"+PAGE_SIZE, new String[] {uid,fid,fid,uid});
		}
		
		System.out.println(cursor.getCount());
		while (cursor.moveToNext()) {
			ChatMsgStruct msg = new ChatMsgStruct();
			msg.id = cursor.getString(cursor.getColumnIndex(C_ID));
			msg.uid= cursor.getString(cursor.getColumnIndex(C_UID));
			msg.fid= cursor.getString(cursor.getColumnIndex(C_FID));
			msg.type = cursor.getString(cursor.getColumnIndex(C_TYPE));
			msg.text = cursor.getString(cursor.getColumnIndex(C_CONTENT));
			msg.time = DateTool.parseTimeStampToString(cursor.getLong(cursor.getColumnIndex(C_CREATE_TIME)));
			// isComMeg is false for rows whose sender uid equals the caller's uid, ignoring case,
			// and true for rows sent by the other user.
			if(msg.uid.equalsIgnoreCase(uid)){
				msg.isComMeg=false;
			}else{
				msg.isComMeg=true;
			}
			list.add(msg);
		}
		cursor.close();

		return list;
	}
	/**
	 * 
	 * 与某人的全部聊天记录(按时间正序).
	 * @param uid
	 * @param fid
	 * @return
	 */
	public ArrayList<ChatMsgStruct> selectChatListAll(String uid,String fid) {
		ArrayList<ChatMsgStruct> list = new ArrayList<ChatMsgStruct>();
		Cursor cursor;
		// Unlike selectChatList, this query has no limit and sorts oldest first.
		cursor = db.rawQuery("SELECT * FROM "
					+ TAB_NAME_CHAT  
					+ " WHERE (" +C_UID+ " = ? and "+C_FID+"=?) or ("+C_UID+"=? and "+C_FID+"= ?) "+ "ORDER BY "+C_CREATE_TIME+" ASC "+" ", new String[] {uid,fid,fid,uid});
			
		System.out.println(cursor.getCount());
		while (cursor.moveToNext()) {
			ChatMsgStruct msg = new ChatMsgStruct();
			msg.id = cursor.getString(cursor.getColumnIndex(C_ID));
			msg.uid= cursor.getString(cursor.getColumnIndex(C_UID));
			msg.fid= cursor.getString(cursor.getColumnIndex(C_FID));
			msg.type = cursor.getString(cursor.getColumnIndex(C_TYPE));
			msg.text = cursor.getString(cursor.getColumnIndex(C_CONTENT));
			msg.time = DateTool.parseTimeStampToString(cursor.getLong(cursor.getColumnIndex(C_CREATE_TIME)));
			if(msg.uid.equalsIgnoreCase(uid)){
				msg.isComMeg=false;
			}else{
				msg.isComMeg=true;
			}
			list.add(msg);
		}
		cursor.close();
		
		return list;
	}
	/**
	 * 
	 * 最近的会话(按时间倒序)--时间最新的一条记录.
	 * @param uid
	 * @return
	 */
	private ArrayList<ChatMsgStruct> selectChatListRecentUnion(String uid) {
		ArrayList<ChatMsgStruct> list = new ArrayList<ChatMsgStruct>();
		Cursor cursor;
		// Each half of the union covers one direction: the first gives one row per sender who
		// wrote to uid, the second one row per user that uid wrote to. With max() in the select
		// list, SQLite takes the other columns from the row holding the largest create time, so
		// each group yields its newest message. A pair that wrote both ways therefore appears
		// twice.
		cursor =db.rawQuery("select * from (SELECT *,max("+C_CREATE_TIME+") FROM "+TAB_NAME_CHAT+" WHERE "+C_FID+" = ? group by "+C_UID+"  "
				+"UNION "+" SELECT *,max("+C_CREATE_TIME+") FROM "+TAB_NAME_CHAT+" WHERE "+C_UID+"=? group by "+C_FID+"  )  order by "+C_CREATE_TIME+" desc", new String[] {uid,uid});
		System.out.println(cursor.getCount());
		while (cursor.moveToNext()) {
			ChatMsgStruct msg = new ChatMsgStruct();
			msg.id = cursor.getString(cursor.getColumnIndex(C_ID));
			msg.uid= cursor.getString(cursor.getColumnIndex(C_UID));
			msg.fid= cursor.getString(cursor.getColumnIndex(C_FID));
			msg.type = cursor.getString(cursor.getColumnIndex(C_TYPE));
			msg.text = cursor.getString(cursor.getColumnIndex(C_CONTENT));
			// Only this query fills timeLong, which keeps the raw stored value beside the
			// formatted string.
			msg.timeLong = cursor.getLong(cursor.getColumnIndex(C_CREATE_TIME));
			msg.time = DateTool.parseTimeStampToString(msg.timeLong);
			if(msg.uid.equalsIgnoreCase(uid)){
				msg.isComMeg=false;
			}else{
				msg.isComMeg=true;
			}
			list.add(msg);
		}
		cursor.close();
	
		return list;
	}
	/**
	 * 
	 * 最近的会话(按时间倒序)--时间最新的一条记录.
	 * @param uid
	 * @return
	 */
	public ArrayList<ChatMsgStruct> selectChatListRecent(String uid) {
		// Keeps only the first row for each unordered pair of users, which is the newest message
		// of that conversation because the union is sorted newest first. For uid "2", rows (uid 1,
		// fid 2) and then (uid 2, fid 1): the first adds keys "1_2" and "2_1", and the second
		// builds the same two keys, finds both, and is dropped.
		ArrayList<ChatMsgStruct> res = new ArrayList<ChatMsgStruct>();
		ArrayList<ChatMsgStruct> uList = selectChatListRecentUnion(uid);
		if(ObjTool.isNotNull(uList)){
			HashMap<String, String> map = new HashMap<String, String>();
			res = new ArrayList<ChatMsgStruct>();
			for(ChatMsgStruct data : uList){
				String key1=data.uid+"_"+data.fid;
				String key2=data.fid+"_"+data.uid;
				if(map.containsKey(key1) && map.containsKey(key2)){
					
				}else{
					res.add(data);
					 map.put(key1, "");
					 map.put(key2, "");
				}
			}
			return res;
		}
		return res;
	}


	/**
	 * Closes the connection from open(); queries after this need another open().
	 */
	public void close() {
		db.close();
	}

	/**
	 * SQLiteOpenHelper for yafl_chat.db at version 1; the shorter constructors fill in the default
	 * name, a null cursor factory and VERSION.
	 */
	public static class DBHelper extends SQLiteOpenHelper {
		private static final int VERSION = 1;

		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DBHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public DBHelper(Context context, String name) {
			this(context, name, VERSION);
		}

		public DBHelper(Context context) {
			this(context, DB_NAME, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("create a database");
			DLog.d(DBChatDao.tag,"onCreate--->"+createTab_CHAT);
			// Runs only when the database has no schema yet and creates the chat table with the
			// autoincrement id and the c_ columns.
			db.execSQL(createTab_CHAT);

		}

		/**
		 * Only logs the old and new versions; the table is left as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DLog.d(DBChatDao.tag,"upgrade a database oldVersion："+oldVersion+"   newVersion:"+newVersion);
		}
	}

}
