/*
 * Immutable holder for the display name of one local media item.
 */
package com.brinovio.model;

/**
 * 本机音视频信息
 */
public class AVinfo {

	private String displayName;// 名称

	public AVinfo(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
