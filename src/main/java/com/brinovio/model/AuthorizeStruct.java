/*
 * A Serializable set of three viewing permissions, each false until a caller sets it.
 */
package com.brinovio.model;

import java.io.Serializable;

public class AuthorizeStruct implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean canViewAlbum = false;  //相册
	public boolean canViewVideo = false; //音像
	public boolean canViewResume = false; //简历
}
