package com.brinovio.db;

import android.content.Context;

import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.model.User;

import java.util.ArrayList;

/**
 * Static helpers; each call opens its own DAO and closes it before returning, so no connection is
 * held between calls.
 */
public class DBRecentUserService {

	/**
	 * Upserts one recent contact for curUserID, where hasRecord returning 0 means no row yet. On
	 * update, the stored message count is read first and handed to the update. Returns the DAO's
	 * result.
	 */
	public static long inserOrUpdateUser(Context context, String curUserID, User fUser) {
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		long result = 0l;
		if (dao.hasRecord(curUserID, fUser.id) == 0) {
			result = dao.insertRecentUser(curUserID, StringTool.getNowDate(),fUser);
		} else {
			int nowCount = dao.onePersonMsgCount(curUserID, fUser.id);
			result = dao.updateRecentUser(curUserID,StringTool.getNowDate(), fUser, nowCount);
		}
		dao.close();
		return result;
	}
	
	/**
	 * fUser.msgTotalNum is zeroed on the caller's object before either branch, so an insert also
	 * stores a count of 0.
	 */
	public static long setOnePersonMsgCountTo0(Context context, String curUserID, User fUser) {
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		long result = 0l;
		fUser.msgTotalNum = 0;
		if (dao.hasRecord(curUserID, fUser.id) == 0) {
			result = dao.insertRecentUser(curUserID, StringTool.getNowDate(),fUser);
		} else {
			result = dao.updateRecentUser(curUserID,StringTool.getNowDate(), fUser, 0);
		}
		dao.close();
		return result;
	}

	/**
	 * Does nothing when thumb fails ObjTool.isNotNull. It only changes an existing row and never
	 * creates one.
	 */
	public static void updateUserHeadThumb(Context context,String curUserID,String fid,String thumb) {
		if(ObjTool.isNotNull(thumb)){
			DBRecentUserDao dao = new DBRecentUserDao(context);
			dao.open();
			if (dao.hasRecord(curUserID, fid) != 0) {
				dao.updateHead(curUserID, fid, thumb);
			}
			dao.close();
		}
	}	
	
	public static int getAllTotalUnReadMsgNum(Context context,String curUserID) {
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		int result = dao.queryAllTotalUnReadMsgNum(curUserID);
		dao.close();
		return result;
	}
	
	/**
	 * Same upsert as inserOrUpdateUser for each user, sharing one open DAO. Returns only the last
	 * user's result, or 0 for an empty list.
	 */
	public static long saveUserList(Context context, String curUserID, ArrayList<User> users) {
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		long result = 0l;
		for (User fUser : users) {
			if (dao.hasRecord(curUserID, fUser.id) == 0) {
				result = dao.insertRecentUser(curUserID,StringTool.getNowDate(), fUser);
			} else {
				int nowCount = dao.onePersonMsgCount(curUserID, fUser.id);
				result = dao.updateRecentUser(curUserID,StringTool.getNowDate(), fUser, nowCount);
			}
		}
		dao.close();
		return result;
	}
	public static void delRecentUser(Context context, String curUserID, String fid){
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		dao.delRecentUser(curUserID, fid);
		dao.close();
	}
	/**
	 * Deletes by row key instead of by the user and contact pair.
	 */
	public static void delRecentUser(Context context, int keyID){
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		dao.delRecentUser(keyID);
		dao.close();
	}
	
	public static ArrayList<User> selectAllRecent(Context context,String curUserID) {
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		ArrayList<User> result = dao.selectAllRecent(curUserID);
		dao.close();
		return result;
	}
	public static ArrayList<User> selectAllRecentByType(Context context,String curUserID){
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		ArrayList<User> result = dao.selectAllRecentByType(curUserID);
		dao.close();
		return result;
	}
	
	/**
	 * Takes no user ID, so rows are not filtered by the current user here.
	 */
	public static void delAll(Context context) {
		DBRecentUserDao dao = new DBRecentUserDao(context);
		dao.open();
		dao.delAll();
		dao.close();
	}
}
