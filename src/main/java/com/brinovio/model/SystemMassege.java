/*
 * Plain holder for one official message, with a getter and setter per field and every value kept
 * as a String.
 */
package com.brinovio.model;

/**
 * 官方消息 (type: 1 文章, 2 图片, 3 音频, 4 视频)
 */
public class SystemMassege {
	private String id;
	/**
	 * Kept as text, so a check must compare against strings such as "3", not the number 3.
	 */
	private String type;
	private String title;
	private String text;
	private String image;
	private String audio;
	private String video;
	private String created;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
