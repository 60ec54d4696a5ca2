/*
 * A Serializable photo entry. thumbUrl starts as an empty string while the other fields start
 * null.
 */
package com.brinovio.model;

import java.io.Serializable;

public class UserAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String imgUrl;
	public String thumbUrl = "";
	public String createdTime;
	public String desc;
}
