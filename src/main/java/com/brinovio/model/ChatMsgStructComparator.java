/*
 * Orders messages by their time string, oldest first.
 */
package com.brinovio.model;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ChatMsgStructComparator implements Comparator<ChatMsgStruct> {

	/**
	 * The time must match this exact pattern, or parse throws.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public int compare(ChatMsgStruct cms1, ChatMsgStruct cms2) {
		// Stays 0 when parsing fails, so an unparsable or null time compares equal to anything.
		int result = 0;
		try {
			Date date1 = sdf.parse(cms1.time);
			Date date2 = sdf.parse(cms2.time);
			if(date1.getTime() > date2.getTime()){
				result = 1;
			}else if(date1.getTime() < date2.getTime()){
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
