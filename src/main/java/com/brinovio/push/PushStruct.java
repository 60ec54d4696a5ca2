/*
 * Serializable push alarm with a sender, a media type and URL, one or more space-separated dates
 * and an "HH:mm" time. timeStamp joins a date with a time into epoch milliseconds through
 * DateTool, and the other methods build on it. hasNao tests whether any date hits now within five
 * seconds, and getSysTime returns the first date's stamp.
 */
package com.brinovio.push;

import com.o.util.DateTool;
import com.o.util.ObjTool;
import com.brinovio.model.User;

import java.io.Serializable;

public class PushStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int BEFORE_TIME = 5 * 1000;

	public PushStruct() {

	}

	public User fromUser; // 发送方
	public String id; // 消息id
	public String type; // type --> 取值 audio；video;
	public String url; // URL --> 传递音频 vedio URL
	public String title;  // 标题
	public String date; // 生效日期，多个以空格分隔
	public String time; // 24 小时器 --> 行程时间 HH:mm
	public String week;// 周几
	public int time0;

	/*
	 * 时间戳
	 */
	public long timeStamp(String date, String time) {

		// Missing input or a zero result from the parser yields Long.MAX_VALUE, which hasNao's
		// window check never matches.
		long res = Long.MAX_VALUE;
		if (ObjTool.isNotNull(date) && ObjTool.isNotNull(time)) {
			String strDate = date + " " + time;
			long l = DateTool.strDateToTimeStamp2(strDate);
			if (0 != l) {
				res = l;
			}
		}
		return res;
	}
	
	/*
	 * 判断是否有闹
	 */
	public  boolean hasNao(){
		long sys = System.currentTimeMillis();
		boolean flag = false;
		if (ObjTool.isNotNull(this.date) && ObjTool.isNotNull(this.time)) {
			String[] dates = date.split(" ");
			for(int i=0;i<dates.length;i++){
				String d = dates[i];
				try {
					long tt = timeStamp(d, this.time);
					// The window is symmetric, so the alarm counts from 5000 ms before to 5000 ms
					// after its stamp.
					if (Math.abs(tt - sys) < BEFORE_TIME) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		return flag;
	}

	
	//获取第一个日期的时间戳
	public long getSysTime() {
		// Returns -1 when date or time is missing, and Long.MAX_VALUE when the first date cannot
		// be stamped.
		long res = -1;
		if (ObjTool.isNotNull(this.date) && ObjTool.isNotNull(this.time)) {
			String[] dates = date.split(" ");
			if(ObjTool.isNotNull(dates)){
				try {
					res = timeStamp(dates[0], this.time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	@Override
	public String toString() {
		return "PushStruct [fromUser=" + fromUser + ", id=" + id + ", type="
				+ type + ", url=" + url + ", date=" + date + ", time=" + time
				+ ", week=" + week + ", time0=" + time0 + "]";
	}
	
	

}
