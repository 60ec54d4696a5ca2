/*
 * Converts between epoch-millisecond timestamps, date strings and display labels, creating a fresh
 * SimpleDateFormat on each call so no formatter instance is shared between callers. The
 * string-to-timestamp parsers turn a ParseException into a result of 0. getDisplayTimeStr picks a
 * relative label by comparing a caller-supplied current Calendar with the parsed date, and hands
 * weekday numbers to weekStr.
 */
package com.o.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
 * 
 * @ClassName: DateTool 
 * @Description: 关于日期类操作(详情参看SimpleDateFormat的format方法)
 *
 */
public class DateTool {
	
	/* 默认日期格式 */
	public static final String 	PATTERN_DATE 				= "yyyy-MM-dd";
	/* 中文日期格式 */
	public static final String 	PATTERN_DATE_CN 			= "yyyy年MM月dd日";
	/* 默认时间格式 */
	public static final String 	PATTERN_TIME 				= "HH:mm:ss";
	/* 中文时间格式 */
	public static final String 	PATTERN_TIME_CN 			= "yyyy年MM月dd日 HH时mm分ss秒";
	/* 默认日期和时间格式 */
	public static final String 	PATTERN_DATE_TIME 			= "yyyy-MM-dd HH:mm:ss";
	public static final String 	PATTERN_DATE_TIME2 			= "yyyy-MM-dd HH:mm";
	/*yyyy-MM-dd HH:mm:00*/
	public static final String 	PATTERN_DATE_TIME3			= "yyyy-MM-dd HH:mm:00";
	
	/**
	 * 
	 * @Title: getDateYYYYMMDD 
	 * @Description: 获取YYYYMMDD格式  
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String getDateYYYYMMDD(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	    return format.format(new Date());
	}
	
    public static String parseTimeStampToString(long time){
    	String s = "";
    	// Zero and negative timestamps yield an empty string instead of a formatted date.
    	if(time>0){
    		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		Date date = new Date(time);
    		s = sf.format(date);
    	}
    	return s;
    }
    
    public static String parseTimeStampToString1(long time){
    	String s = "";
    	if(time>0){
    		// The seconds field is the literal 00, so every timestamp within the same minute
    		// formats identically.
    		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
    		Date date = new Date(time);
    		s = sf.format(date);
    	}
    	return s;
    }
    
    public static long strDateToTimeStamp(String strDate){
    	long res = 0;
    	try {  
			// A ParseException leaves res at 0, which is the value callers get for unparseable
			// text.
			res = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return res;
    }

    public static long strDateToTimeStamp2(String strDate){
    	long res = 0;
    	try {
    		// Same as strDateToTimeStamp but with no seconds field in the pattern; unparseable
    		// text also gives 0.
    		res = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(strDate).getTime();
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return res;
    }
    
    private static Date cDate(String strDate) {
    	Date date = null;
    	try {  
			// Returns null when the text does not match the pattern.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);  
		} catch (ParseException e) {
			e.printStackTrace();			
		}  
		return date;
    }
    
    public static String getDisplayTimeStr(Calendar nowCa, String strDate){
    	Calendar comCal = Calendar.getInstance();
    	try {  
			// If parsing fails, comCal keeps the current time it was given by getInstance.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
			comCal.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();			
		}  

    	String res = "";
    	// 看哪一年
    	int nyear = nowCa.get(Calendar.YEAR);
    	// 今天属于哪一天
    	int nDayOfYear = nowCa.get(Calendar.DAY_OF_YEAR);
    	// 今天属于哪一周
    	int nWeekOfYear = nowCa.get(Calendar.WEEK_OF_YEAR);
    	
    	// 比较时间的年
    	int cyear = comCal.get(Calendar.YEAR);
    	// 比较时间是周几
    	int cweek = comCal.get(Calendar.DAY_OF_WEEK);
    	// 比较时间属于哪一天
    	int cDayOfYear = comCal.get(Calendar.DAY_OF_YEAR);
    	// 比较时间属于哪一周
    	int cWeekOfYear = comCal.get(Calendar.WEEK_OF_YEAR);
    	
    	// An earlier year gives the fixed label before any day or week difference is looked at.
    	if(nyear > cyear){
    		res = "很久";
    	}else{ 
    		// 同一年，今天和比较时间相差的天数  
    		int cha = nDayOfYear - cDayOfYear;
    		if(cha == 0){
    			// On the same day of year, this takes the text from the first space up to the last
    			// colon, so a value ending in 14:30:00 yields " 14:30" with its leading space.
    			res = strDate.substring(strDate.indexOf(" "), strDate.lastIndexOf(":"));
    		}else if(cha == 1){
    			res = "昨天";
    		}else{
    			// A difference of two or more days within the same week number shows the weekday
    			// name; otherwise the part before the space is shown.
    			if(nWeekOfYear == cWeekOfYear){
    				res = weekStr(cweek);
    			}else{
    				res = strDate.substring(0, strDate.indexOf(" "));
    			}
    		}
    	}
    	return res;
    }
    
    private static String weekStr(int n){
    	String r = "";
    	// Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday; any other value
    	// returns the empty string.
    	switch (n) {
    	case 1 :
    		r = "周日";
    		break;
    	case 2 :
    		r = "周一";
    		break;
    	case 3 :
    		r = "周二";
    		break;
    	case 4 :
    		r = "周三";
    		break;
    	case 5 :
    		r = "周四";
    		break;
    	case 6 :
    		r = "周五";
    		break;
    	case 7 :
    		r = "周六";
    		break;
    	}
    	return r;
    }
}
