/*
 * A Serializable holder of String fields describing one listed user; every field starts null.
 */
package com.brinovio.model;

import java.io.Serializable;

public class BlackStruct implements Serializable{
	private static final long serialVersionUID = 1L;
	public String bid;
	public String uid;
	public String nickname; 
	public String liveplace;
	public String signature;
	public String thumb;

}
