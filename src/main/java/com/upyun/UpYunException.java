/*
 * Checked exception holding a numeric code and a message, plus optional request details that
 * toString includes only when they are non-null.
 */
package com.upyun;

/**
 * 云上传异常
 */
public class UpYunException extends Exception {

	private static final long serialVersionUID = 3854772125385537971L;
	public int code;
	public String message;
	public String url;
	public long time;
	public String signString;
	public boolean isSigned;
	
	/**
	 * Only code and message are set here; the other fields are public and are filled directly by
	 * the caller.
	 */
	public UpYunException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "UpYunException [code=" + code + ", "
				+ (message != null ? "message=" + message + ", " : "")
				+ (url != null ? "url=" + url + ", " : "") + "time=" + time
				+ ", "
				+ (signString != null ? "signString=" + signString + ", " : "")
				+ "isSigned=" + isSigned + "]";
	}
	
}
