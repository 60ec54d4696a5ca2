/*
 * Serializable record of a video or audio item: its type, thumbnail and media URLs, description
 * and creation time, all kept as strings.
 */
package com.brinovio.model;

import java.io.Serializable;

public class UserVAudio implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;// 视频录音编号
	public String type; // 类型
	public String thumbUrl;// 缩略图URL
	public String videoUrl;// 视频路径
	public String createdTime;// 生成时间
	public String desc = ""; // 视频描述

	public UserVAudio() {

	}

	/**
	 * Takes type first and leaves id null, so callers must set id themselves if they need it.
	 */
	public UserVAudio(String type,String thumbUrl, String videoUrl, String desc,
			String createdTime) {
		super();
		this.thumbUrl = thumbUrl;
		this.videoUrl = videoUrl;
		this.desc = desc;
		this.createdTime = createdTime;
		this.type = type;
	}

}
