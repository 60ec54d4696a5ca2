/*
 * Serializable holder pairing a mobile number with its SMS verification code.
 */
package com.brinovio.model;

import java.io.Serializable;

public class YzmStruct implements Serializable {
	
	public YzmStruct() {
		
	}
	
	private static final long serialVersionUID = 1L;
	public String mobile;
	public String verifyCode;//短信验证码
}
