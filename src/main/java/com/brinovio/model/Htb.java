/*
 * Serializable holder for one topic, with a getter and setter per field and every value kept as a
 * String.
 */
package com.brinovio.model;

import java.io.Serializable;

/**
 * 话题
 */
public class Htb implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable after field changes; fields absent from older
	 * data come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String title;
	private String text;
	private String created;
	private String comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
