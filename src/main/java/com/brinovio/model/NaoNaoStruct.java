/*
 * A plain holder of String fields plus a boolean enabled flag. Unlike the other models it is not
 * Serializable.
 */
package com.brinovio.model;

public class NaoNaoStruct {
	public String id;
	public String type;
	public String resId;
	public String title;
	public String url;
	public String toId;
	public String toType;
	public boolean enabled;
	public String date;
	public String week;
	public String time;
}
