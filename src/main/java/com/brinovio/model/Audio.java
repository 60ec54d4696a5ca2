/*
 * A plain bean holding three String fields with getters and setters. Nothing is parsed or checked,
 * so the caller decides the format of time and date.
 */
package com.brinovio.model;

/**
 * 录音实体类
 * 
 */
public class Audio {
	private String audioTime; // 录音时间
	private String audioDate; // 录音日期
	private String audioDiscribe; // 录音描述

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getAudioDate() {
		return audioDate;
	}

	public void setAudioDate(String audioDate) {
		this.audioDate = audioDate;
	}

	public String getAudioDiscribe() {
		return audioDiscribe;
	}

	public void setAudioDiscribe(String audioDiscribe) {
		this.audioDiscribe = audioDiscribe;
	}

}
