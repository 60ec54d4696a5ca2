/*
 * A Serializable chat message: string ids, a content type, the text and a time string. Constants
 * give the direction values "0" and "1" and the content types text, voice and img.
 */
package com.brinovio.model;

import java.io.Serializable;

public class ChatMsgStruct implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public final static String TYPE_SENDMSG = "0";
	public final static String TYPE_COMEMSG = "1";
	
	public final static String TYPE_TEXT = "text";
	public final static String TYPE_VOICE = "voice";
	public final static String TYPE_IMG = "img";
	
	public String id;
	public String uid;
	public String fid;
	public String type;
	public String text;
	public String time;
	
	/**
	 * Neither constructor sets timeLong, so it stays 0 until a caller assigns it.
	 */
	public long timeLong;
	/**
	 * Both constructors leave this at true, so a sent message has to clear it explicitly.
	 */
	public boolean isComMeg = true;

	public ChatMsgStruct() {
		super();
	}
	

	public ChatMsgStruct(String id,String uid,String fid,String type,String text,String time) {
		super();
		this.id = id;
		this.uid =uid;
		this.fid =fid;
		this.type =type;
		this.text = text;
		this.time = time;
	}

	@Override
	public String toString() {
		// Lists every field, including the two not set by the constructors.
		return "ChatMsgStruct [id=" + id + ", uid=" + uid + ", fid=" + fid + ", type=" + type + ", text=" + text + ", time=" + time + ", timeLong=" + timeLong + ", isComMeg=" + isComMeg + "]";
	}
}
