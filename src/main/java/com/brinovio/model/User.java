/*
 * A Serializable user or contact record. It is read by contact rows (thumb, nickName, mobile,
 * signature, id) and by UserComparator (nickName). Most fields are public, mutable and default to
 * null. Some start from set values: empty strings, "0" for distance, a fixed default thumb image
 * address, and false for flags.
 */
package com.brinovio.model;

import java.io.Serializable;
import java.util.ArrayList;

//类型对应的Key 和User对象个属性名 
public class User implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after fields are
	 * added.
	 */
	private static final long serialVersionUID = 7877071036075160997L;
	
	public static final String U_TYPE_ORG = "organization";//团队
	public static final String U_TYPE_YR = "artist";//个人

	/**
	 * These are the two values for the male field.
	 */
	public static final String MALE_M = "m";
	public static final String MALE_F = "f";
	
	public boolean isMember = false;
	public String id;
	public String type;
	public String name;
	public String male;
	public String avatar;
	public String signature;
	public String iyrNum;
    /**
     * Empty-string defaults let these be shown without null checks.
     */
    public String address = "";
    public String distance = "0";
    public String place = ""; 
  
    /**
     * Because thumb starts with a default image address, the image loader always has a source even
     * before a real avatar is set.
     */
    public String thumb = "http://upfile.cache.cditv.tv/2013/0730/20130730030121702.jpg";
	public ArrayList<UserAlbum> albumList;
	public ArrayList<UserVAudio> videoList;
	public String avatarBackground = "";
	//最近联系人
	public String mobile;
	/**
	 * This counts new messages for a recent contact and starts at 0.
	 */
	public int msgTotalNum = 0; //最近 联系人新的
	public boolean isRead = false;
	//最近 联系人
	public String nickName;
	//系统 id
	public String sys_fid = "";
	public String systemNum;
	public String geopoiid;
	public String firstWord;
	public String read_amount;
	public String recetime;
	//群消息 时间，类型
	public String msgContent; 
	public String msgType;
	/**
	 * These permission flags all start false. searchAble below has no initializer but is also
	 * false by Java default.
	 */
	public boolean pCanSearch = false;
	public boolean pFriVerifaciton = false;
	public boolean pAlbumViewAll = false;
	public boolean pAlbumViewFriend = false;
	public boolean pVideoViewAll = false;
	public boolean pVideoViewFriend = false;
	public boolean pAudioViewAll = false;
	public boolean pAudioViewFriend = false;
	public boolean searchAble;
	//时间
	public String expireTime;
	public String isDisturb;
	//专长 团队
	public String masterSkill;
}
