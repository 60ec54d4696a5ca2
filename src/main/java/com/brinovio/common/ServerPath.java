/*
 * Builds the server endpoint URLs. The server, image, video and nearby-search hosts come from
 * system properties, with built-in defaults when a property is unset. Every other path field is
 * concatenated once at class load, so reassigning SERVER later leaves those fields unchanged. The
 * getter methods instead read SERVER, CHATMSG_LIST_PATH or USER_NEARBY_PATH at call time. Paths
 * ending in "/" are prefixes built to take a trailing segment.
 */
package com.brinovio.common;

import com.o.util.ObjTool;

import java.net.URLEncoder;

public class ServerPath {
	public static final int H_FLAG_SUCCESS = 1;
	/**
	 * Static initializers run in textual order, so SERVER must stay declared above every field
	 * built from it.
	 */
	public static String SERVER = System.getProperty("naoni.server", "http://203.0.113.10");
	/**
	 * Copies SERVER's value at class load; assigning SERVER afterwards does not change it.
	 */
	public static String IMG_PATH = SERVER;
	public static String IMG_PATH_UPYUN = System.getProperty("naoni.img", "http://image-storage.example");
	public static String VIDEO_PATH_UPYUN = System.getProperty("naoni.video", "http://video-storage.example");
	public static String REG_PATH = SERVER + "/api/user";
	public static String YZM_PATH = SERVER + "/api/user/verifycode";
	public static String REG_PRO_PATH = SERVER + "/api/agreement/register";
	public static String LOGIN_PATH = SERVER + "/api/user/login";
	/**
	 * JOB_APPLY_PATH holds the same string.
	 */
	public static String USERINFO_PATH = SERVER + "/api/user/";
	public static String USER_RECHARGE_PATH = SERVER + "/api/user/recharge/";
	public static String USERINFO_MODIFY_PATH = SERVER + "/api/user/info/update/";
	public static String GIS_UP_PATH = SERVER + "/api/user/gis/";
	public static String PUSHUSER_UP_PATH = SERVER + "/api/user/upload_push_user";
	public static String USERLIST_PATH = SERVER + "/api/user/list";
	public static String ADD_FRIEND_BYNUM_PATH = SERVER + "/api/user/addfriend/systemNum";
	public static String ADD_FRIEND_PATH = SERVER + "/api/user/friend/add";
	public static String FRIEND_DEL_PATH = SERVER + "/api/user/friend/delete";
	public static String FRIENDS_LIST_PATH = SERVER + "/api/user/friend/";
	public static String FRIENDS_APPLY_LIST_PATH = SERVER + "/api/user/friend-request/";
	public static String FRIENDS_APPLY_HANDLE_PATH = SERVER + "/api/user/friend-request-handle/";
	public static String BLACK_ADD_PATH = SERVER + "/api/blacklist/add";
	/**
	 * Unlike USER_NEARBY_PATH, this host has no system-property override.
	 */
	public static String LBS_SAVE_PATH = "http://api.map.baidu.com/geodata/v3/poi/update";
	/**
	 * The property supplies only the host; the "/geosearch/v3/nearby" suffix is always appended.
	 */
	public static String USER_NEARBY_PATH = System.getProperty("naoni.lbs", "http://api.map.baidu.com") + "/geosearch/v3/nearby";

	public static String BLACK_DEL_PATH = SERVER + "/api/blacklist/delete";
	public static String BLACK_LIST_PATH = SERVER + "/api/blacklist/";
	public static String NO_READ_MSG_PATH = SERVER + "/api/chat/lastlist/";
	public static String USER_SEARCH_PATH = SERVER + "/api/user/search";


	public static String RESUME_GET_PATH = SERVER + "/api/user/resume/";

	public static String RESUME_EDIT_PATH = SERVER + "/api/user/resume/edit/";
	public static String RESUME_POST_PATH = SERVER + "/api/jobs/resumes/add/";

	public static String RESUME_FILTER_PATH = SERVER + "/api/job/filter/";
	public static String IMG_UPLOAD_PATH = SERVER + "/api/uploads/images";
	public static String PRICAY_EDIT_PATH = SERVER + "/api/user/privacy/";
	public static String BAIDU_PRICAY_EDIT_PATH = SERVER + "/api/user/info/update/";
	public static String SKILL_ADD_PATH = SERVER + "/api/user/skill/add";

	public static String SKILL_DEL_PATH = SERVER + "/api/user/skill/delete";

	public static String FORGET_PWD_PATH = SERVER + "/api/user/reset-password";
	public static String PUSH_NAONAO_LIST_PATH = SERVER + "/api/clock/push";

	public static String USER_MAINSKILL_SETTING_PATH = SERVER + "/api/user/setMasterSkill/";

	public static String ALBUM_ADD_PATH = SERVER + "/api/user/albums/add";

	public static String ALBUM_DEL_PATH = SERVER + "/api/user/albums/delete";

	public static String VIDEO_ADD_PATH = SERVER + "/api/user/video/add";

	public static String VIDEO_DEL_PATH = SERVER + "/api/user/video/delete";

	public static String JOB_CATCOUNT_PATH = SERVER + "/api/job/cat/count";

	public static String JOB_DET_PATH = SERVER + "/api/jobs/";
	public static String JOB_EDIT_PATH = SERVER + "/api/jobs/edit/";

	public static String JOB_RELEASE_PATH = SERVER + "/api/jobs/add";

	public static String JOB_ALL_PATH = SERVER + "/api/jobs/list";
	public static String ORG_JOB_ALL_PATH = SERVER + "/api/originization/job/";
	
	public static String ORG_JOB_CURRENT_PATH = SERVER + "/api/originization/job/current/";
	public static String ORG_JOB_HIS_PATH = SERVER + "/api/originization/job/history/";

	public static String JOB_SEARCH_PATH = SERVER + "/api/jobs/search";
	public static String AUTHORIZE_GET_PATH = SERVER + "/api/user/authorize";
	public static String JOB_RESERVE_LIST_PATH = SERVER + "/api/job/collection/";
	public static String JOB_RESERVE_ADD_PATH = SERVER + "/api/job/collection/add";

	public static String JOB_RESERVE_DEL_PATH = SERVER + "/api/job/collection/delete";
	public static String JOB_APPLY_PATH = SERVER + "/api/user/";

	public static String APP_FUN_DESC_PATH = SERVER + "/api/agreement/intro";

	public static String APP_HYZX_PATH = SERVER + "/api/agreement/member";
	public static String ORG_INFO_PATH = SERVER + "/api/originization/";
	public static String ORG_INFO_MODIFY_PATH = SERVER + "/api/originization/set";

	public static String SEND_GIFT_PATH = SERVER + "/api/gift/send";
	public static String DEL_GIFT_PATH = SERVER + "/api/gift/delete";
	/**
	 * Reads SERVER at call time. For uid "42" it gives SERVER + "/api/gift/42/sended". A null uid
	 * is appended as the text "null".
	 */
	public  static String getSendGiftPath(String uid){
		StringBuilder sb = new StringBuilder(SERVER);
		sb.append("/api/gift/").append(uid).append("/sended");
		return sb.toString();
	}
	public static String getReceivedGiftPath(String uid){
		StringBuilder sb = new StringBuilder(SERVER);
		sb.append("/api/gift/").append(uid).append("/received");
		return sb.toString();
	}

	public static String CHATMSG_ADD_PATH = SERVER + "/api/chat/send";
	public static String CHATMSG_LIST_PATH = SERVER + "/api/chat/";
	
	/**
	 * Because "_format=json" always opens the query, each optional parameter starts with "&".
	 * Example: uid "7", fid "9", limit "20" and both times null give CHATMSG_LIST_PATH +
	 * "7/9/get?_format=json&limit=20". A parameter is added only when ObjTool.isNotNull accepts
	 * it.
	 */
	public  static String getChatPath(String uid,String fid,String limit,String firstDateTime,String lastDateTime){
		StringBuffer sb = new StringBuffer(CHATMSG_LIST_PATH);
		sb.append(uid);
		sb.append("/");
		sb.append(fid);
		sb.append("/get?_format=json");
		if(ObjTool.isNotNull(limit)){
			// The limit is appended without URL encoding, so callers must pass plain digits.
			sb.append("&limit="); 
			sb.append(limit);
		}
		if(ObjTool.isNotNull(firstDateTime)){
			sb.append("&firstDateTime=");
			// The single-argument URLEncoder.encode uses the platform default charset and form
			// encoding. A space becomes "+" and a colon becomes "%3A".
			sb.append(URLEncoder.encode(firstDateTime)); 
		}
		if(ObjTool.isNotNull(lastDateTime)){
			sb.append("&lastDateTime=");
			sb.append(URLEncoder.encode(lastDateTime));
		}
		return sb.toString();
	}

	/**
	 * Appends longitude before latitude, comma-joined and unencoded. For example, lng "116.4" and
	 * lat "39.9" end the URL with "location=116.4,39.9".
	 */
	public static String getNearbyPath(String lng, String lat){
		StringBuffer sb = new StringBuffer(USER_NEARBY_PATH);
		// The search radius is fixed at 1900, and the table and key parameters are literal text in
		// this string.
		sb.append("?geotable_id=YOUR_GEOTABLE_ID&ak=YOUR_BAIDU_AK&radius=1900&location=");
		sb.append(lng).append(",").append(lat);
		return sb.toString();
	}
	
	/**
	 * Final, unlike most neighbouring paths, so it cannot be reassigned at runtime.
	 */
	public final static String CHATMSG_DEL = SERVER + "/api/chat/delete";

	public static String USER_VIDEO_LIST = SERVER + "/api/user/listvideo/";

	public static String USER_ALBUM_LIST = SERVER + "/api/user/listalbums/";

	public static String USER_NAONAO_LIST = SERVER + "/api/clock/list/";
	public static String USER_PYQ_LIST = SERVER + "/api/square/message";
	public static String NAONAO_SETTING = SERVER + "/api/clock/set/";
	public static String NAONAO_DEL = SERVER + "/api/clock/delete/";
	/**
	 * Holds the same string as USER_NAONAO_LIST.
	 */
	public static String USER_NAONI_LIST = SERVER + "/api/clock/list/";
	
	public static String SYS_MASSEGE = SERVER + "/api/square/list";
	public static String HTB_LIST = SERVER + "/api/thread/list";
	public static String  HTB_LIST_DELETE =  SERVER + "/api/thread/delete";

	/**
	 * A bare API prefix with nothing after "/api/".
	 */
	public static final String MIAN_DARAO = SERVER + "/api/";
	public static final String MY_TALK_LIST = SERVER + "/api/thread/user";
	public static final String SEND_TALK = SERVER + "/api/thread/send";
	public static final String COMMENT_LIST = SERVER + "/api/comment/list";
	public static final String SEND_COMMENT = SERVER + "/api/thread/reply";

}
