/*
 * Converts org.json payloads from the server into the app's model objects: users, albums, videos,
 * chat messages, push and feed entries, friend lists, blacklists and place trees. Most list
 * parsers follow one pattern. When ObjTool.isNotNull accepts the array, they build a new list and
 * fill it entry by entry; otherwise they return null, so callers must handle a null list. Nested
 * users are built by parseUser, which also pulls in that user's album and video lists. The
 * friend-list path groups parseUser1 results by first letter into label and content rows. Missing
 * keys fall back to org.json defaults: an empty string, false or 0.
 */
package com.brinovio.util;

import com.o.util.ObjTool;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.model.ApplyFriends;
import com.brinovio.model.AuthorizeStruct;
import com.brinovio.model.BlackStruct;
import com.brinovio.model.CFriendContent;
import com.brinovio.model.CFriendLabel;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.IFriend;
import com.brinovio.model.NaoNaoStruct;
import com.brinovio.model.PlaceStruct;
import com.brinovio.model.PyqStruct;
import com.brinovio.model.Rqb;
import com.brinovio.model.User;
import com.brinovio.model.UserAlbum;
import com.brinovio.model.UserSkill;
import com.brinovio.model.UserVAudio;
import com.brinovio.model.YzmStruct;
import com.brinovio.push.PushStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 将json对象转换为User对象
	 * 
	 * @param obj
	 *            json对象
	 * @return User对象, obj为空时返回null
	 * @throws JSONException
	 *             异常
	 */
	public static User parseUser(JSONObject obj) throws JSONException {
		// A null object yields null; parsePushStructList, parsePyqStructList and
		// parseNoReadMsgStruct rely on this to drop entries that lack a nested user.
		if (obj == null) {
			return null;
		}
		User user = new User();
		// optString returns an empty string for an absent key, so these string fields are never
		// null after parsing.
		user.id = obj.optString("id");
		user.iyrNum = obj.optString("system_num");
		user.mobile = obj.optString("mobile");
		user.read_amount = obj.optString("read_amount");
		user.nickName = obj.optString("nickname");
		user.geopoiid = obj.optString("geopoiid");
		user.firstWord = obj.optString("first_word");
		user.type = obj.optString("account_type");
		user.expireTime = obj.optString("memberExpiredAt");
		user.avatar=obj.optString("avatar");
		// Membership is derived only when an expiry string is present; with an empty
		// memberExpiredAt, isMember keeps the User default.
		if (ObjTool.isNotNull(user.expireTime)) {
			user.isMember= DateUtil.isAfterNow(user.expireTime);
		}
		// thumb and avatar both come from the avatar key.
		user.thumb = obj.optString("avatar");
		user.avatarBackground=obj.optString("avatarBackground");
		user.male=obj.optString("sex");
		user.signature=obj.optString("signature");
		user.masterSkill=obj.optString("masterSkill");
		user.pFriVerifaciton=obj.optBoolean("friend_verification");
		// search_able feeds both pCanSearch and searchAble.
		user.pCanSearch=obj.optBoolean("search_able");
		user.searchAble=obj.optBoolean("search_able");
		user.pAlbumViewAll=obj.optBoolean("albums_view_all");
		user.pAlbumViewFriend=obj.optBoolean("albums_view_friend");
		user.pVideoViewAll=obj.optBoolean("video_view_all");
		user.pVideoViewFriend=obj.optBoolean("video_view_friend");
		user.pAudioViewAll=obj.optBoolean("audio_view_all");
		user.pAudioViewFriend=obj.optBoolean("audio_view_friend");
		// Nested album and video arrays go through parseUserAlbum and parseUserVideo; an absent
		// array reaches them as null from optJSONArray.
		user.albumList=parseUserAlbum(obj.optJSONArray("_user_albums"));
	user.videoList=parseUserVideo(obj.optJSONArray("_user_videos"));
		return user;
	}
	/**
	 * 将json对象转换为User对象(驼峰命名字段)
	 * 
	 * @param obj
	 *            json对象
	 * @return User对象
	 * @throws JSONException
	 *             异常
	 */
	public static User parseUser1(JSONObject obj) throws JSONException {
		// Reads the same fields as parseUser but from camelCase keys and without the null guard,
		// so obj must be non-null; unlike parseUser it sets pCanSearch but leaves searchAble
		// untouched.
		User user = new User();
		user.id = obj.optString("id");
		user.iyrNum = obj.optString("systemNum");
		user.mobile = obj.optString("mobile");
		user.read_amount = obj.optString("read_amount");
		user.nickName = obj.optString("nickname");
		user.geopoiid = obj.optString("geopoiid");
		user.firstWord = obj.optString("firstWord");
		user.type = obj.optString("accountType");
		user.expireTime = obj.optString("memberExpiredAt");
		user.avatar=obj.optString("avatar");
		if (ObjTool.isNotNull(user.expireTime)) {
			user.isMember= DateUtil.isAfterNow(user.expireTime);
		}
		user.thumb = obj.optString("avatar");
		user.avatarBackground=obj.optString("avatarBackground");
		user.male=obj.optString("sex");
		user.signature=obj.optString("signature");
		user.masterSkill=obj.optString("masterSkill");
		user.pFriVerifaciton=obj.optBoolean("friendVerification");
		user.pCanSearch=obj.optBoolean("searchAble");
		user.pAlbumViewAll=obj.optBoolean("albumsViewAll");
		user.pAlbumViewFriend=obj.optBoolean("albumsViewFriend");
		user.pVideoViewAll=obj.optBoolean("videoViewAll");
		user.pVideoViewFriend=obj.optBoolean("videoViewFriend");
		user.pAudioViewAll=obj.optBoolean("audioViewAll");
		user.pAudioViewFriend=obj.optBoolean("audioViewFriend");
		// Albums and videos here come from the UserAlbums and UserVideos keys rather than the
		// underscored keys used by parseUser.
		user.albumList=parseUserAlbum(obj.optJSONArray("UserAlbums"));
	user.videoList=parseUserVideo(obj.optJSONArray("UserVideos"));
		return user;
	}
	/**
	 * 将json对象转换为User对象(LBS返回数据)
	 * 
	 * @param obj
	 *            json对象
	 * @return User对象
	 * @throws JSONException
	 *             异常
	 */
	public static User parseUserLBS(JSONObject obj) throws JSONException {
		// Maps the location-search record shape: the id comes from userId, geopoiid comes from
		// geotable_id, and a distance value is added; no member or privacy fields are read.
		User user = new User();
		user.address = obj.optString("address");
		user.avatar = obj.optString("avatar");
		user.avatarBackground =obj.optString("avatarBackground");
		
		user.id = obj.optString("userId");
		user.geopoiid = obj.optString("geotable_id");
		
		user.mobile = obj.optString("mobile");
		user.nickName = obj.optString("nickname");
		user.thumb = obj.optString("avatar");
		user.male=obj.optString("sex");
		user.signature=obj.optString("signature");
		user.mobile=obj.optString("mobile");
		user.distance = obj.optString("distance");
		// systemNum is read with getString only after has() confirms the key, and it fills both
		// systemNum and iyrNum.
		if (obj.has("systemNum")) {
			user.systemNum = obj.getString("systemNum");
			user.iyrNum = obj.getString("systemNum");
		}
		// searchAble arrives either as a boolean string or as a number. The exact strings "true"
		// and "false" are parsed directly; any other value counts as searchable when it is above
		// zero, so "0" gives false and "3" gives true. An absent key defaults to true, so such
		// users pass the searchAble filter in parseUserListFLBS.
		if(obj.has("searchAble")){
			String search=obj.optString("searchAble");
			if(search.equals("false") || search.equals("true")){
				user.searchAble =Boolean.parseBoolean(obj.optString("searchAble")) ;
			}else{
				user.searchAble=Integer.parseInt(obj.optString("searchAble")) <= 0 ? false : true;
			}
		}else{
			user.searchAble = true;
		}
		return user;
	}

	/**
	 * 将json对象转换为UserSkill对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return UserSkill集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<UserSkill> parseUserSkill(JSONArray ja)
			throws JSONException {
		ArrayList<UserSkill> list = null;
		// Each element must be a JSON object, since getJSONObject throws JSONException otherwise;
		// an array rejected by the check gives null rather than an empty list.
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<UserSkill>();

			for (int i = 0; i < ja.length(); i++) {
				JSONObject ro = ja.getJSONObject(i);
				UserSkill ur = new UserSkill();
				ur.id = ro.optString("id");
				ur.skill = ro.optString("skill");
				list.add(ur);
			}

		}
		return list;
	}
	/**
	 * 将json对象转换为PushStruct集合对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return PushStruct集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<PushStruct> parsePushStructList(JSONArray ja)
			throws JSONException {
		ArrayList<PushStruct> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<PushStruct>();

			for (int i = 0; i < ja.length(); i++) {

				JSONObject ro = ja.getJSONObject(i);
				PushStruct ur = new PushStruct();
				ur.id = ro.optString("id");
				ur.type=ro.optString("type");
				ur.url=ro.optString("url");
				ur.date=ro.optString("date");
				ur.title=ro.optString("title");
				ur.time=ro.optString("time");
				// When sUser is missing, parseUser returns null and the entry is skipped, so the
				// result can be shorter than the input array.
				ur.fromUser=parseUser(ro.optJSONObject("sUser"));
				if (ur.fromUser == null) {
					continue;
				}
				
				list.add(ur);
			}

		}
		return list;
	}
	
	/**
	 * 将json对象转换为PyqStruct集合对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return PyqStruct集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<PyqStruct> parsePyqStructList(JSONArray ja)
			throws JSONException {
		ArrayList<PyqStruct> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<PyqStruct>();
			System.out.println("///////////////////////////////////");
			for (int i = 0; i < ja.length(); i++) {

				JSONObject ro = ja.getJSONObject(i);
				PyqStruct ur = new PyqStruct();
				ur.id = ro.optString("id");
				ur.thumbnailsUrl=ro.optString("thumbnailsUrl");
				ur.url=ro.optString("url");
				ur.time=ro.optString("created");
				ur.desc=ro.optString("description");
				ur.type=ro.optString("type");
				// Entries without a User object are skipped before the log line, so the printed
				// lines and the returned list hold the same entries.
				ur.fuser=parseUser(ro.optJSONObject("User"));
				if (ur.fuser == null) {
					continue;
				}
				System.out.println(ur.id+"::"+ur.fuser.nickName+"::"+ur.desc+"::"+ur.type);
			
				list.add(ur);
			}
			System.out.println("///////////////////////////////////");
		}
		return list;
	}
	
	/**
	 * 将json对象转换为UserAlbum对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return UserAlbum集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<UserAlbum> parseUserAlbum(JSONArray ja)
			throws JSONException {
		ArrayList<UserAlbum> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<UserAlbum>();

			for (int i = 0; i < ja.length(); i++) {

				JSONObject ro = ja.getJSONObject(i);
				UserAlbum ur = new UserAlbum();
				ur.id = ro.optString("id");
				// thumbnailsUrl maps to thumbUrl and url maps to imgUrl; no type is read here,
				// unlike parseUserVideo.
				ur.thumbUrl=ro.optString("thumbnailsUrl");
				ur.imgUrl=ro.optString("url");
				ur.createdTime=ro.optString("created");
				ur.desc=ro.optString("description");
				
				list.add(ur);
			}

		}
		return list;
	}
	/**
	 * 将json对象转换为UserVAudio对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return UserVAudio集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<UserVAudio> parseUserVideo(JSONArray ja)
			throws JSONException {
		ArrayList<UserVAudio> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<UserVAudio>();

			for (int i = 0; i < ja.length(); i++) {

				JSONObject ro = ja.getJSONObject(i);
				UserVAudio ur = new UserVAudio();
				ur.id = ro.optString("id");
				ur.thumbUrl=ro.optString("thumbnailsUrl");
				// url becomes videoUrl, and the type value is kept for each entry.
				ur.videoUrl=ro.optString("url");
				ur.desc=ro.optString("description");
				ur.createdTime=ro.optString("created");
				ur.type=ro.optString("type");
				list.add(ur);
			}

		}
		return list;
	}

	/**
	 * 将json对象转换为NaoNaoStruct对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return NaoNaoStruct集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<NaoNaoStruct> parseNaoNaoList(JSONArray ja)
			throws JSONException {
		ArrayList<NaoNaoStruct> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<NaoNaoStruct>();

			for (int i = 0; i < ja.length(); i++) {

			JSONObject ro = ja.getJSONObject(i);

			NaoNaoStruct ur = new NaoNaoStruct();
			ur.id = ro.optString("id");
			ur.date = ro.optString("date");
			ur.time = ro.optString("time");
			ur.toType = ro.optString("toType");
			ur.toId = ro.optString("toId");
			ur.type = ro.optString("type");
			ur.resId = ro.optString("resId");
			ur.url = ro.optString("url");
			ur.week = ro.optString("week");
			ur.title = ro.optString("title");
			// enabled falls back to false when the key is absent.
			ur.enabled=ro.optBoolean("enabled");
			
			list.add(ur);
			}

		}
		return list;
	}

	/**
	 * 将json对象转换为ChatMsgStruct对象(倒序)
	 * 
	 * @param ja
	 *            json数组对象
	 * @return ChatMsgStruct集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<ChatMsgStruct> parseChatMsgList(JSONArray ja,
			String uid) throws JSONException {
		ArrayList<ChatMsgStruct> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<ChatMsgStruct>();

			// Walks the array from last to first, so [a, b, c] becomes [c, b, a] in the returned
			// list.
			for (int i = ja.length() - 1; i >= 0; i--) {

				JSONObject ro = ja.getJSONObject(i);
				list.add(parseChatMsObj(ro, uid));

			}

		}
		return list;
	}

	/**
	 * Builds one message and marks it incoming when its sender uid differs from the given uid.
	 */
	public static ChatMsgStruct parseChatMsObj(JSONObject jo, String uid) {
		ChatMsgStruct ur = new ChatMsgStruct();
		ur.id = jo.optString("id");
		ur.text = jo.optString("content");
		ur.time = jo.optString("created");
		ur.uid = jo.optString("uid");
		ur.fid = jo.optString("fid");
		ur.type = jo.optString("type");

		// The comparison ignores case. A missing uid key gives an empty string, so the message
		// counts as incoming unless the argument is also empty; a null argument makes every
		// message incoming.
		if (ur.uid.equalsIgnoreCase(uid)) {
			ur.isComMeg = false;
		} else {
			ur.isComMeg = true;
		}
		return ur;
	}

	/**
	 * 将json对象转换为Rqb对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return Rqb集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<Rqb> parseRqbList(JSONArray ja, String myUserID)
			throws JSONException {
		ArrayList<Rqb> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<Rqb>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jjo = ja.getJSONObject(i);

				// When myUserID passes the check, an entry is kept only if its id also passes and
				// differs from myUserID, which filters out the current user; with no usable
				// myUserID, every entry is kept.
				if (ObjTool.isNotNull(myUserID)) {
					String userid = jjo.optString("id");
					if (ObjTool.isNotNull(userid)) {
						if(!myUserID.equals(userid)){ //判断是否为本人
							list.add(parseRqb(jjo));
						}
					}
				} else {
					list.add(parseRqb(jjo));
				}
			}
		}
		return list;
	}

	/**
	 * Copies every field as a raw string, including flags such as searchAble and
	 * friendVerification, with no boolean conversion.
	 */
	private static Rqb parseRqb(JSONObject jo) {
		Rqb rqb = new Rqb();

		rqb.setId(jo.optString("id"));
		rqb.setGeopoiid(jo.optString("geopoiid"));
		rqb.setSystemNum(jo.optString("systemNum"));
		rqb.setMobile(jo.optString("mobile"));
		rqb.setPassword(jo.optString("password"));
		rqb.setSignature(jo.optString("signature"));
		rqb.setNickname(jo.optString("nickname"));
		rqb.setFirstWord(jo.optString("firstWord"));
		rqb.setSex(jo.optString("sex"));
		rqb.setAccountType(jo.optString("accountType"));
		rqb.setIsDisturb(jo.optString("isDisturb"));
		rqb.setReadAmount(jo.optString("readAmount"));
		rqb.setAvatar(jo.optString("avatar"));
		rqb.setFriendVerification(jo.optString("friendVerification"));
		rqb.setSearchAble(jo.optString("searchAble"));
		rqb.setAlbumsViewAll(jo.optString("albumsViewAll"));
		rqb.setAlbumsViewFriend(jo.optString("albumsViewFriend"));
		rqb.setAlbumsViewOrganization(jo
				.optString("albumsViewOrganization"));
		rqb.setVideoViewAll(jo.optString("videoViewAll"));
		rqb.setVideoViewFriend(jo.optString("videoViewFriend"));
		rqb.setVideoViewOrganization(jo
				.optString("videoViewOrganization"));
		rqb.setAudioViewAll(jo.optString("audioViewAll"));
		rqb.setAudioViewFriend(jo.optString("audioViewFriend"));
		rqb.setResumeViewAll(jo.optString("resumeViewAll"));
		rqb.setResumeViewFriend(jo.optString("resumeViewFriend"));
		rqb.setResumeViewOrganization(jo
				.optString("resumeViewOrganization"));
		rqb.setPointx(jo.optString("pointx"));
		rqb.setPointy(jo.optString("pointy"));
		rqb.setCreated(jo.optString("created"));
		rqb.setUpdated(jo.optString("updated"));
		rqb.setPushUserId(jo.optString("pushUserId"));
		rqb.setChannelId(jo.optString("channelId"));

		return rqb;
	}
	
	/**
	 * 将json对象转换为User对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return User集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<User> parseUserList(JSONArray ja, String myUserID)
			throws JSONException {
		ArrayList<User> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<User>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jjo = ja.getJSONObject(i);

				// Applies the same self-filter as parseRqbList, but each kept entry goes through
				// parseUser, which reads the underscored key set.
				if (ObjTool.isNotNull(myUserID)) {
					String userid = jjo.optString("id");
					if (ObjTool.isNotNull(userid)) {
						if(!myUserID.equals(userid)){ //判断是否为本人
							list.add(parseUser(jjo));
						}
					}
				} else {
					list.add(parseUser(jjo));
				}

			}
		}
		return list;
	}
	/**
	 * 将json对象转换为User对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @param myUserID
	 *            用户id
	 * @return User集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<User> parseUserListFLBS(JSONArray ja, String myUserID)
			throws JSONException {
		ArrayList<User> list = null;
		// tempMap records ids already added, so a user repeated in the response is listed once.
		HashMap<String, String> tempMap=new HashMap<>();
		if (ObjTool.isNotNull(ja)) {
			// Loads a map keyed by user id from CacheFriendsList, using FRIENDS_LIST_PATH joined
			// with myUserID, once before the loop.
			HashMap<String, String> map=CacheFriendsList.gLocalFriendMap(ServerPath.FRIENDS_LIST_PATH+myUserID);
			list = new ArrayList<User>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jjo = ja.getJSONObject(i);

				// With a usable myUserID, an entry is kept only if its userId is not the current
				// user, is not a key of the cached friend map, is searchable and has not been
				// added yet; for example, two records with userId 7 give one User. Without
				// myUserID, every entry is added with none of these filters, duplicates included.
				if (ObjTool.isNotNull(myUserID)) {
					String userid = jjo.optString("userId");
					if (ObjTool.isNotNull(userid)) {
						if(!myUserID.equals(userid)){ //判断是否为本人
							if(!map.containsKey(userid)){//判断是否为自己的好友
								User user=parseUserLBS(jjo);
								if(user.searchAble && !tempMap.containsKey(user.id)){
								list.add(user);
								tempMap.put(user.id, user.id);
								}
							}
						}
					}
				} else {
					list.add(parseUserLBS(jjo));
				}

			}
		}
		return list;
	}
	
	/**
	 * 将json对象转换为ApplyFriends集合对象
	 * @param ja json数据
	 * @return 好友申请集合对象
	 * @throws JSONException
	 */
	public static ArrayList<ApplyFriends> parseFriendsApplyList(JSONArray ja)throws JSONException {
		ArrayList<ApplyFriends> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<ApplyFriends>();
			for (int i = 0; i < ja.length(); i++) {
				// Each element goes through parseFriendApplyStruct; getJSONObject throws for a
				// non-object element, so null is never passed in.
				list.add(parseFriendApplyStruct(ja.getJSONObject(i)));
			}
		}
		return list;
	}
	
	/**
	 * 将json对象转换为ApplyFriends对象
	 * @param obj
	 * @return 好友申请对象
	 * @throws JSONException
	 */
	public static ApplyFriends parseFriendApplyStruct(JSONObject obj) throws JSONException {
		 ApplyFriends d = null;
			if (obj != null) {
				d = new ApplyFriends();
				d.id=obj.optString("id");
				d.createTimeStr=obj.optString("created");
				// The applicant's profile is nested under Uid; when Uid is absent, d.user stays
				// unset.
				JSONObject  user=obj.optJSONObject("Uid");
				if(user!=null){
					d.user=parseUser(user);
				}
			}
		return d;
	}
	
	/**
	 * 将好友json数组按首字母分组，转换为IFriend集合
	 * @param ja json数组对象
	 * @return IFriend集合
	 * @throws JSONException
	 */
	public static ArrayList<IFriend> parseFriendsList(JSONArray ja)
			throws JSONException {
		// Groups users by firstWord, appending to an existing group or starting a new one, then
		// flattens the groups. Users with an empty firstWord share one group whose label is empty.
		ArrayList<IFriend> list = null;
		if (ObjTool.isNotNull(ja)) {
			HashMap<String, ArrayList<User>> map = new HashMap<String, ArrayList<User>>();
			for (int i = 0; i < ja.length(); i++) {

				// Friend records are read with the camelCase field names handled by parseUser1.
				User tempU = JsonUtil.parseUser1(ja.getJSONObject(i));
				if (map.containsKey(tempU.firstWord)) {
					map.get(tempU.firstWord).add(tempU);
				} else {
					ArrayList<User> tempList = new ArrayList<User>();
					tempList.add(tempU);
					map.put(tempU.firstWord, tempList);
				}
			}
			list = covertMapToIContractList(map);
		}
		return list;
	}


	public static HashMap<String, String> parseFriendsListMap(JSONArray ja)
			throws JSONException {
		// Returns an id-to-id map that serves as a set of friend ids. Duplicate ids collapse into
		// one key, and a rejected array gives an empty map rather than null.
		HashMap<String, String> map = new HashMap<>();
		if (ObjTool.isNotNull(ja)) {
			for (int i = 0; i < ja.length(); i++) {
				String usreID=ja.optJSONObject(i).optString("id");
				map.put(usreID, usreID);
			}
		}
		return map;
	}



	/**
	 * For each group, emits one CFriendLabel with the key followed by one CFriendContent per user.
	 * Group order follows HashMap iteration and is not sorted, while users keep array order within
	 * a group. For firstWords A, B, A the rows are label A, user 1, user 3, label B, user 2, and
	 * the two groups may come out swapped. An empty map returns null.
	 */
	private static ArrayList<IFriend> covertMapToIContractList(
			HashMap<String, ArrayList<User>> map) {
		ArrayList<IFriend> list = null;
		if (map != null && map.size() > 0) {
			list = new ArrayList<IFriend>();

			Set<String> keys = map.keySet();
			Iterator<String> it = keys.iterator();

			while (it.hasNext()) {
				String key = it.next();
				list.add(new CFriendLabel(key));
				for (User tu : map.get(key)) {
					list.add(new CFriendContent(tu));
				}
			}
		}
		return list;
	}

	/**
	 * 将json对象转换为BlackStruct对象
	 * 
	 * @param ja
	 *            json数组对象
	 * @return BlackStruct集合
	 * @throws JSONException
	 *             异常
	 */
	public static ArrayList<BlackStruct> parseBlackList(JSONArray ja)
			throws JSONException {
		ArrayList<BlackStruct> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<BlackStruct>();

			for (int i = 0; i < ja.length(); i++) {
				list.add(parseBlackStruct(ja.getJSONObject(i)));
			}

		}
		return list;
	}

	/**
	 * 将未读信息转换为User对象集合
	 * 
	 * @param ja
	 * @param userType
	 * @return User对象集合
	 * @throws JSONException
	 */
	public static ArrayList<User> parseNoReadMsgList(JSONArray ja,
			String userType) throws JSONException {
		ArrayList<User> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<User>();

			for (int i = 0; i < ja.length(); i++) {
				// An entry whose nested user is missing or of another type comes back null and is
				// dropped.
				User u = parseNoReadMsgStruct(ja.getJSONObject(i), userType);
				if(u!=null){
					list.add(u);
				}
			}

		}
		return list;
	}

	/**
	 * 将未读信息转换为User类
	 * 
	 * @param ro
	 * @param userType
	 * @return User 若为空，则不是指定类型
	 * @throws JSONException
	 */
	public static User parseNoReadMsgStruct(JSONObject ro, String userType)
			throws JSONException {
		User result = null;
		if (ro != null) {
			User data = parseUser(ro.optJSONObject("user"));
			// Only users whose account type matches userType, ignoring case, are kept; others make
			// the method return null.
			if (data != null && data.type.equalsIgnoreCase(userType)) {
				// total defaults to 0 when absent. The message fields come from the object under
				// key "0"; without that object only the count is set.
				data.msgTotalNum = ro.optInt("total");
				JSONObject jo = ro.optJSONObject("0");
				if (jo != null) {
					data.msgType = jo.optString("type");
					data.msgContent = jo.optString("content");
					data.recetime = jo.optString("created");
					data.sys_fid = jo.optString("fid");
					data.isRead = false;
				}
				result = data;
			}
		}
		return result;
	}

	/**
	 * 将json对象转换为BlackStruct类
	 * 
	 * @param ro
	 *            给定json对象
	 * @return BlackStruct类
	 * @throws JSONException
	 */
	public static BlackStruct parseBlackStruct(JSONObject ro)
			throws JSONException {
		BlackStruct data = null;
		if (ro != null) {
			data = new BlackStruct();
			// bid holds the outer record id, while the listed user's fields come from the nested
			// Tid object.
			data.bid = ro.optString("id");
			JSONObject jo = ro.optJSONObject("Tid");
			if (jo != null) {
				data.uid = jo.optString("id");
				data.nickname = jo.optString("nickname");
				data.signature = jo.optString("signature");
				data.uid = jo.optString("uid");
				data.thumb = jo.optString("avatar");
				// liveplace is read only when Tid carries a UserResume object.
				JSONObject reo = jo.optJSONObject("UserResume");
				if (reo != null) {
					data.liveplace = reo.optString("liveplace");
				}
			}
		}
		return data;
	}
	
	/**
	 * 将json对象转换为YzmStruct类
	 * @param ro json数据对象
	 * @return YzmStruct类
	 * @throws JSONException
	 */
	public static YzmStruct parseYzmStruct(JSONObject ro)throws JSONException {
		YzmStruct data = null;
		if (ro != null) {
			data = new YzmStruct();
			data.mobile=ro.optString("mobile");
			data.verifyCode=ro.optString("verifyCode");
		}
		return data;
	}
	
	/**
	 * 将json对象转换为AuthorizeStruct类
	 * @param ro json数据对象
	 * @return AuthorizeStruct类
	 * @throws JSONException
	 */
	public static AuthorizeStruct parseAuthorizeStruct(JSONObject ro)throws JSONException {
		AuthorizeStruct data = null;
		if (ro != null) {
			data = new AuthorizeStruct();
			// Each permission is false when its key is missing.
			data.canViewAlbum=ro.optBoolean("albumsView");
			data.canViewVideo=ro.optBoolean("videoView");
			data.canViewResume=ro.optBoolean("resumeView");
		}
		return data;
	}
	
	/**
	 * 创建数量Map
	 * 
	 * @param ja
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, String> parseCatCountMap(JSONArray ja)
			throws JSONException {
		// ja must be non-null, as there is no guard here. A later entry with the same cat
		// overwrites the earlier count, and counts stay strings.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			map.put(jo.optString("cat"), jo.optString("catCount"));
		}
		return map;
	}

	/**
	 * 将json对象递归转换为PlaceStruct树
	 * @param ja json数组对象
	 * @return PlaceStruct集合
	 * @throws JSONException
	 */
	public static ArrayList<PlaceStruct> readPlaceTree(JSONArray ja)
			throws JSONException {
		ArrayList<PlaceStruct> list = null;
		if (ObjTool.isNotNull(ja)) {
			list = new ArrayList<PlaceStruct>();

			for (int i = 0; i < ja.length(); i++) {

				JSONObject ro = ja.getJSONObject(i);
				PlaceStruct ur = new PlaceStruct();
				// Each node reads its name from n and recurses into its list array, so recursion
				// depth equals the nesting depth of the tree.
				ur.name = ro.optString("n");
				ur.childList = readPlaceTree(ro.optJSONArray("list"));
				list.add(ur);
			}

		}
		return list;
	}

}
