/*
 * Plain holder for one comment, with a getter and setter per field and every value kept as a
 * String, so callers convert numbers and times themselves.
 */
package com.brinovio.model;

/**
 * 话题评论 (user 为评论人的json)
 */
public class Comm {
	private String id;
	private String mid;
	private String userId;
	/**
	 * Raw text, not a User object; turning it into a user is left to whoever reads it.
	 */
	private String user;
	private String created;
	private String floors;
	private String audio;
	private String video;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getFloors() {
		return floors;
	}

	public void setFloors(String floors) {
		this.floors = floors;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
