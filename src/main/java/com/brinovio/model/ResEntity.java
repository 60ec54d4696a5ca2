/*
 * Pairs a numeric status code with raw JSON text; the constants give four HTTP-style code values.
 */
package com.brinovio.model;

public class ResEntity {
	public int code;   
	public String jsonStr;
	
	public static final int S_INFO = 202;
	public static final int S_OK = 200;
	public static final int S_FAILED = 400;
	public static final int S_ERROR = 500; 
}
