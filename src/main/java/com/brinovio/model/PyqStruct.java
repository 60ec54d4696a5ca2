/*
 * Public-field record for one feed entry; type is compared against the TYPE_ constants, and fuser
 * is the poster whose avatar and name PyqListAdapter shows.
 */
package com.brinovio.model;

import java.io.Serializable;

/**
 * 闹圈(广场)条目
 */
public class PyqStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	public static String TYPE_AUDIO = "audio";
	public static String TYPE_VIDEO = "video";
	public static String TYPE_IMAGE = "image";

	public String id;
	public String thumbnailsUrl;
	public String url;
	public String time;
	public String desc;
	public String type;
	public User fuser;
}
