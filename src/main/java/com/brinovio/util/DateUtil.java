/*
 * Reports whether a time string in yyyy-MM-dd HH:mm:ss form, read in the default time zone, lies
 * strictly after the current moment.
 */
package com.brinovio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {
	
	/**
     * 判断指定时间是否在当前时间之后
     * @param datetime 时间字符串格式yyyy-MM-dd HH:mm:ss
     * @return boolean true 指定时间在当前时间之后、false 指定时间不在当前时间之后或解析失败
     */
	public static boolean isAfterNow(String datetime) {
		boolean isnow = false; 
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        try{
        	//获取指定时间
        	Date dt = dateFormat.parse(datetime);
            long aTime = dt.getTime();  //指定时间
            long nowTime = System.currentTimeMillis();      //当前时间
            // A negative difference means the parsed time is later; equal times and unparseable
            // strings give false.
            if((nowTime - aTime) < 0){
            	isnow = true;
            	
            }
        }catch(ParseException e){
        	e.printStackTrace();
        }
        return isnow;
	} 
}
