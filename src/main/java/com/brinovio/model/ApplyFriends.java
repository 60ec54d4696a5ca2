/*
 * A Serializable holder that pairs an id and a creation-time string with one User.
 */
package com.brinovio.model;

import java.io.Serializable;

public class ApplyFriends implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String createTimeStr;
	public User user;
}
