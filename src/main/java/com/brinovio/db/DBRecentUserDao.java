package com.brinovio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brinovio.model.User;

import java.util.ArrayList;

/**
 * 最近聊过的人
 */
public class DBRecentUserDao {
	/**
	 * This is a separate database file from the chat history, so each file has its own helper and
	 * version.
	 */
	static final String DB_NAME = "iyr.db";
	static final String TAB_NAME_RECENT_USER = "recent_user",
			//字段 所有者id  聊天信息的对方id
			C_ID = "id", C_UID = "uid", C_FID = "fid", C_MOBILE = "mobile",C_NAME="name",
			C_NICKNAME="nickname",
			C_THUMB="thumb",C_TYPE="u_type",C_SEX="sex",C_YRH="yrh",C_SIGN="sign",C_PLACE="place",
			C_RECETIME="rece_time",C_ISMEMBER="is_member",C_M_TOTALNUM="msg_total",C_M_TYPE="msg_type",
			C_M_CONTENT="msg_content",C_SYS_FID="sys_fid"
			;
	//创建语句
	static String createTab_RecentUser = "create table recent_user("
			+ C_ID
			+ " Integer  PRIMARY KEY autoincrement,"
			+ C_UID + " varchar(20)," 
			+ C_FID + " varchar(20)," 
			+ C_MOBILE +" varchar(20)," 
			+ C_NAME +" varchar(20)," 
			+ C_NICKNAME +" varchar(30)," 
			+ C_THUMB +" varchar(20)," //头像地址
			+ C_TYPE + " varchar(20),"  //类型
			+ C_SEX +" varchar(5)," 
			+ C_YRH +" varchar(20)," 
			+ C_SIGN +" varchar(200)," 
			+ C_PLACE +" varchar(20)," 
			+ C_RECETIME +" varchar(20)," //最新消息时间
			+ C_ISMEMBER +" varchar(5)," 
			+ C_M_TOTALNUM +" Integer ," 
			+ C_M_TYPE +" varchar(15)," 
			+ C_M_CONTENT +" varchar(100)," 
			+ C_SYS_FID +" varchar(10)" 
			+ ");";

	static final String TAG = "DBManager";

	SQLiteDatabase db;
	DBHelper dbHelper;
	Context context;

	public DBRecentUserDao(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * The contact id is taken from u.id, and the unread count is stored exactly as given.
	 */
	public long insertRecentUser(String uid, String recetime, User u) {
		ContentValues cv = new ContentValues();
		cv.put(C_UID, uid);
		cv.put(C_FID, u.id);
		cv.put(C_MOBILE, u.mobile);
		cv.put(C_NAME, u.name);
		cv.put(C_NICKNAME, u.nickName);
		cv.put(C_THUMB, u.thumb);
		cv.put(C_TYPE, u.type);
		cv.put(C_SEX, u.male);
		cv.put(C_YRH, u.iyrNum);
		cv.put(C_SIGN, u.signature);
		cv.put(C_PLACE, u.place);
		cv.put(C_ISMEMBER, u.isMember);
		cv.put(C_RECETIME, recetime);
		cv.put(C_M_TOTALNUM, u.msgTotalNum);
		cv.put(C_M_TYPE, u.msgType);
		cv.put(C_M_CONTENT, u.msgContent);
		cv.put(C_SYS_FID, u.sys_fid);
		
		return db.insert(TAB_NAME_RECENT_USER, null, cv);
	}
	/**
	 * The stored unread count becomes u.msgTotalNum plus nowMsgcount; for example, 3 + 2 stores 5.
	 * Only the row for this owner and contact is touched. A result of 0 means no such row exists,
	 * and nothing is inserted.
	 */
	public int updateRecentUser(String uid, String recetime, User u,int nowMsgcount) {
		ContentValues cv = new ContentValues();
		cv.put(C_UID, uid);
		cv.put(C_FID, u.id);
		cv.put(C_MOBILE, u.mobile);
		cv.put(C_NAME, u.name);
		cv.put(C_NICKNAME, u.nickName);
		cv.put(C_THUMB, u.thumb);
		cv.put(C_TYPE, u.type);
		cv.put(C_SEX, u.male);
		cv.put(C_YRH, u.iyrNum);
		cv.put(C_SIGN, u.signature);
		cv.put(C_PLACE, u.place);
		cv.put(C_ISMEMBER, u.isMember);
		cv.put(C_RECETIME, recetime);
		cv.put(C_M_TOTALNUM, u.msgTotalNum+nowMsgcount);
		cv.put(C_M_TYPE, u.msgType);
		cv.put(C_M_CONTENT, u.msgContent);
		cv.put(C_SYS_FID, u.sys_fid);
		
		
		return db.update(TAB_NAME_RECENT_USER, cv, C_UID + "=? AND "+C_FID + "= ?", new String[] { uid,u.id});
	}
	/**
	 * Changes only the avatar column and leaves every other field of the row as it is.
	 */
	public int updateHead(String uid, String fid,String thumb) {
		ContentValues cv = new ContentValues();
		cv.put(C_THUMB, thumb);
		return db.update(TAB_NAME_RECENT_USER, cv, C_UID + "=? AND "+C_FID + "= ?", new String[] { uid,fid});
	}
	
	public int delRecentUser(String uid, String fid) {
		return db.delete(TAB_NAME_RECENT_USER, C_UID + "=? AND "+C_FID+"= ?", new String[] { uid,fid});
	}
	
	/**
	 * Deletes by the autoincrement row id, not by the contact id.
	 */
	public int delRecentUser(int id) {
		return db.delete(TAB_NAME_RECENT_USER, C_ID + "=?", new String[] { String.valueOf(id)});
	}

	public int delAll() {
		return  db.delete(TAB_NAME_RECENT_USER, null , null);
	}
	
	//判断数据库是否存某个用户
	public int hasRecord(String uid,String fid) {
		Cursor cursor = db.query(TAB_NAME_RECENT_USER, new String[] { C_FID },C_UID + "=? and "+C_FID+"=?", new String[] { uid,fid }, null,
				null, null);
		cursor.moveToFirst();
		return cursor.getCount();
	}
	//查询指定uid取对方id的未读消息数
	public int onePersonMsgCount(String uid,String fId) {
		int msgCount=0;
		Cursor cursor = db.query(TAB_NAME_RECENT_USER, new String[] { C_FID,C_M_TOTALNUM},C_UID + "=? and "+C_FID+"=?", new String[] { uid,fId }, null,
				null, null);
		if(cursor.moveToNext()){
			msgCount=cursor.getInt(cursor.getColumnIndex(C_M_TOTALNUM));
		}
		return msgCount;
	}
	public ArrayList<User> selectAllRecent(String uid) {
		ArrayList<User> list = new ArrayList<User>();
		// There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query(TAB_NAME_RECENT_USER, new String[] {C_FID,
			C_MOBILE,C_NAME,C_NICKNAME,C_THUMB,C_TYPE,
			C_YRH,C_SIGN,C_PLACE,C_SEX,C_RECETIME,C_ISMEMBER,C_M_TOTALNUM,C_M_TYPE,C_M_CONTENT,C_SYS_FID }, C_UID + "=?", new String[] { uid }, null, null, null);
		System.out.println(cursor.getCount());
		while (cursor.moveToNext()) {
			User user = new User();
			user.id = cursor.getString(cursor.getColumnIndex(C_FID));
			user.mobile = cursor.getString(cursor.getColumnIndex(C_MOBILE));
			user.name = cursor.getString(cursor.getColumnIndex(C_NAME));
			user.nickName = cursor.getString(cursor.getColumnIndex(C_NICKNAME));
			user.thumb = cursor.getString(cursor.getColumnIndex(C_THUMB));
			user.type = cursor.getString(cursor.getColumnIndex(C_TYPE));
			user.place= cursor.getString(cursor.getColumnIndex(C_PLACE));
			user.signature= cursor.getString(cursor.getColumnIndex(C_SIGN));
			user.male = cursor.getString(cursor.getColumnIndex(C_SEX));
			user.recetime = cursor.getString(cursor.getColumnIndex(C_RECETIME));
			// Only the stored text "1" counts as a member. Any other value, including null, reads
			// as not a member.
			if("1".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(C_ISMEMBER)))){
				user.isMember=true;
			}else{
				user.isMember=false;
			}
			user.msgTotalNum=cursor.getInt(cursor.getColumnIndex(C_M_TOTALNUM));
			user.msgType=cursor.getString(cursor.getColumnIndex(C_M_TYPE));
			user.msgContent=cursor.getString(cursor.getColumnIndex(C_M_CONTENT));
			user.sys_fid=cursor.getString(cursor.getColumnIndex(C_SYS_FID));
			list.add(user);
		}
		
		return list;
	}
	/**
	 * Sums the unread counts over all of this owner's contacts; the sum is 0 when the owner has
	 * none.
	 */
	public int queryAllTotalUnReadMsgNum(String uid) {
		int res=0;
		Cursor cursor = db.query(TAB_NAME_RECENT_USER, new String[] {C_FID,C_M_TOTALNUM }, C_UID + "=?", new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			res +=cursor.getInt(cursor.getColumnIndex(C_M_TOTALNUM));
		}
		
		return res;
	}
	/**
	 * Filters by owner only, the same as selectAllRecent. No condition on the type column is
	 * applied.
	 */
	public ArrayList<User> selectAllRecentByType(String uid) {
		ArrayList<User> list = new ArrayList<User>();
		Cursor cursor = db.query(TAB_NAME_RECENT_USER, new String[] {C_FID,
			C_MOBILE,C_NAME,C_NICKNAME,C_THUMB,C_TYPE,
			C_YRH,C_SIGN,C_PLACE,C_SEX,C_RECETIME,C_ISMEMBER,C_M_TOTALNUM,C_M_TYPE,C_M_CONTENT,C_SYS_FID }, C_UID + "=? ", new String[] { uid }, null, null, null);
		System.out.println(cursor.getCount());
		while (cursor.moveToNext()) {
			User user = new User();
			user.id = cursor.getString(cursor.getColumnIndex(C_FID));
			user.mobile = cursor.getString(cursor.getColumnIndex(C_MOBILE));
			user.name = cursor.getString(cursor.getColumnIndex(C_NAME));
			user.nickName = cursor.getString(cursor.getColumnIndex(C_NICKNAME));
			user.thumb = cursor.getString(cursor.getColumnIndex(C_THUMB));
			user.type = cursor.getString(cursor.getColumnIndex(C_TYPE));
			user.place= cursor.getString(cursor.getColumnIndex(C_PLACE));
			user.signature= cursor.getString(cursor.getColumnIndex(C_SIGN));
			user.male = cursor.getString(cursor.getColumnIndex(C_SEX));
			user.recetime = cursor.getString(cursor.getColumnIndex(C_RECETIME));
			if("1".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(C_ISMEMBER)))){
				user.isMember=true;
			}else{
				user.isMember=false;
			}
			user.msgTotalNum=cursor.getInt(cursor.getColumnIndex(C_M_TOTALNUM));
			user.msgType=cursor.getString(cursor.getColumnIndex(C_M_TYPE));
			user.msgContent=cursor.getString(cursor.getColumnIndex(C_M_CONTENT));
			user.sys_fid=cursor.getString(cursor.getColumnIndex(C_SYS_FID));
			list.add(user);
		}
		
		return list;
	}

	public void close() {
		db.close();
	}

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
			Log.d(DBRecentUserDao.TAG,"onCreate--->"+createTab_RecentUser);
			db.execSQL(createTab_RecentUser);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only prints a message, so a higher VERSION keeps the old table unchanged.
			System.out.println("upgrade a database");
		}
	}

}
