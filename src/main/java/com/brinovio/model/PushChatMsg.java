/*
 * A Serializable carrier of two user ids and an mtype string.
 */
package com.brinovio.model;

import java.io.Serializable;

public class PushChatMsg implements Serializable{
	private static final long serialVersionUID = 1L;
	public String uid;
	public String fid;
	public String mtype;
}
