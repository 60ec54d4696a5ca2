/*
 * A Serializable media item with text fields, timing strings and two linked Users. The constants
 * give the three type strings image, video and audio.
 */
package com.brinovio.model;

import java.io.Serializable;

public class NaoNiStruct implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * These are static but not final, so they can be reassigned at runtime.
	 */
	public static String TYPE_IMAGE = "image";
	public static String TYPE_VIDEO = "video";
	public static String TYPE_AUDIO = "audio";
	
	public String id;
	public String type;
	public String title;
	public String url;
	public String thumbnailsUrl;
	public String desc; 
	public String updated;
	/**
	 * Unlike NaoNaoStruct, enabled is kept as a String here.
	 */
	public String enabled;
	public String date;
	public String time;
	public String videotime;  //视频 的持续时间
	public String toType;  
	public User tUser;
	public User sUser;
}
