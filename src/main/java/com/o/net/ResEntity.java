/*
 * Holds a response's HTTP status code and body text, as filled in by HttpUtils, together with
 * named status constants.
 */
package com.o.net;

public class ResEntity {
	/**
	 * Raw status from the server; jsonStr holds whatever body text came back, JSON or not.
	 */
	public int code;
	public String jsonStr;

	/**
	 * OK
	 */
	public final static int S_OK = 200;

	/**
	 * INFO
	 */
	public final static int S_INFO = 202;

	/**
	 * FAILED
	 */
	public final static int S_FAILED = 400;
	/**
	 * ERROR
	 */
	public final static int S_ERROR = 500;

	public final static String S_0 = "0";
	public final static String S_1 = "-1";
	public final static String S_2 = "-2";
	public final static String S_3 = "-3";
	public final static String S_4 = "-4";

	public final static String S_5 = "-5";

	public final static String S_6 = "-6";




}
