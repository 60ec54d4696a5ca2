/*
 * Groups stateless static helpers for strings: path splitting, clock and timestamp formatting,
 * regex checks and extraction, lenient number parsing and phone masking. Blank-input guards go
 * through ObjTool.isNotNull, which also treats the text null as empty. The numeric parsers log
 * failures through DLog and return -1. myTimeStr works out a calendar date by hand rather than
 * through a formatter.
 */
package com.o.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: StringTool
 * @Description: 字符串工具类
 * 
 */
public class StringTool {
	
	/**
	 * 
	 * @Title: getLocalFilePath 
	 * @Description: 根据参数获取路径(不包括文件名)
	 * @param fullPathName
	 * @return String  
	 * @throws
	 */
	public static String getLocalFilePath(String fullPathName) {
		// The result keeps the trailing slash and lowercases the whole path. Without any slash,
		// lastIndexOf gives -1 and the result is "". Blank input returns null.
		return ObjTool.isNotNull(fullPathName) ? fullPathName.substring(0,
				fullPathName.lastIndexOf("/") + 1).toLowerCase() : null;
	}

	/**
	 * 
	 * @Title: getLocalFileName 
	 * @Description: 根据传入的文件路径获取文件名(含后缀)
	 * @param fullPathName
	 * @return String  
	 * @throws
	 */
	public static String getLocalFileName(String fullPathName) {
		// Without any slash, the whole input comes back lowercased.
		return ObjTool.isNotNull(fullPathName) ? fullPathName.substring(
				fullPathName.lastIndexOf("/") + 1).toLowerCase() : null;
	}
	
	/**
	 * 
	 * @Title: getFreshTime 
	 * @Description: 获取刷新时间
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String getFreshTime(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm"); 
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * 获取当前系统时间
	 * 
	 * @return
	 */
	public static String getNowDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new java.util.Date());
	}
	
	/**
	 * 
	 * @Title: timeToStrDay 
	 * @Description: 毫秒结转为年月日格式
	 * @param @param timeMillisStr
	 * @param @return
	 * @return String
	 * @throws
	 */
	public static String timeToStrDay(String timeMillisStr){
		// Long.parseLong throws NumberFormatException for non-numeric text; this method does not
		// catch it.
		return myTimeStr(Long.parseLong(timeMillisStr));
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public static String getSystemTime() {
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		// Hour and minute are appended as plain ints, so five past nine comes out as 9:5 with no
		// zero padding.
		sb.append(c.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(c.get(Calendar.MINUTE));
		return sb.toString();
	}

	public static String stringForTime(long timeMs) {

		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// Integer division drops the leftover milliseconds before the split into hours, minutes
		// and seconds.
		int totalSeconds = (int) (timeMs / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		// For example, 3725000 ms is 3725 s, giving 1 h, 2 min and 5 s, which formats as 1:02:05.
		// 65000 ms has no hours and formats as 01:05.
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	// 毫秒--年月日--
	public static String myTimeStr(long timeMillis) {
		// Splits the timestamp into seconds, minutes, hours and whole days by repeated division.
		// It then searches forward for the year that contains the day and maps the remaining
		// day-of-year to a month through a cumulative table.
		long nowsecond = timeMillis / 1000;
		// Adds 28800 seconds (eight hours) before splitting, so the result is wall-clock time at
		// that fixed offset, whatever the device's zone is.
		nowsecond += 28800; // 8*60*60(北京时间与格林尼治时间差)
		int second = (int) (nowsecond % 60);
		long nowminute = nowsecond / 60;
		int minute = (int) (nowminute % 60);
		long nowhour = nowminute / 60;
		int hour = (int) (nowhour % 24);
		int nowday = (int) (nowhour / 24);
		int startYear = 1970;
		// No year has more than 366 days, so dividing by 366 gives a starting year at or before
		// the true one; the loop only ever moves forward from it.
		int year = startYear + nowday / 366;
		int month = 1;
		int day = 1;
		while (true) {
			// 1970年1月1日到 year 年1月1日的天数(含闰年多出的天数)
			int passedDays = (year - startYear) * 365;
			// 492, 19 and 4 are 1969/4, 1969/100 and 1969/400, so these three lines count only the
			// leap days between 1970 and year. For year 1970 every term is 0; for 1973 they add
			// (1972/4 - 492) = 1.
			passedDays += (year - 1) / 4 - 492;
			passedDays -= (year - 1) / 100 - 19;
			passedDays += (year - 1) / 400 - 4;
			int noumberDay = nowday - passedDays;
			boolean run;
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				run = true;
			} else {
				run = false;
			}
			// The day lies in this year when the remaining day count is below the year's length
			// (365 or 366); otherwise the loop tries the next year.
			if (run == false && noumberDay < 365 || run == true
					&& noumberDay < 366) {
				int b[];
				// Each entry at index i is the number of days before month i, with January at
				// index 1. The -1 at index 0 is never read, because the loop stops at i = 1.
				int runArrdat[] = { -1, 0, 31, 60, 91, 121, 152, 182, 213, 244,
						274, 305, 335 };
				int notArrdat[] = { -1, 0, 31, 59, 90, 120, 151, 181, 212, 243,
						273, 304, 334 };
				// Before day 59 both tables give the same answer, so the leap table only matters
				// from the leap day onward. In a leap year, day 59 maps to month 2, day 29.
				if (noumberDay >= 59 && run == true) {
					b = runArrdat;
				} else {
					b = notArrdat;
				}
				// Scans from December downward and takes the first month whose starting offset is
				// not greater than the day. Day 0 gives month 1, day 1.
				for (int i = b.length - 1; i >= 1; i--) {
					if (noumberDay >= b[i]) {
						month = i;
						day = noumberDay - b[i] + 1;
						break;
					}
				}
				StringBuffer sb = new StringBuffer();
				// Month and day are not zero-padded and a trailing space is appended. A timestamp
				// of 0 gives "1970-1-1 ".
				return sb.append(year).append("-").append(month).append("-")
						.append(day)
						.append(" ").toString();
			}
			year++;
		}
	}

	/**
	 * 判断是否为图片格式文件
	 * @param url
	 * @return
	 */
	public static boolean isPic(String url){
		boolean flag = false;
		// The extension check is case-sensitive, so .JPG or .PNG returns false.
		if(ObjTool.isNotNull(url)&&(url.endsWith(".jpg")||url.endsWith(".png"))){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 字符串转换为时间戳
	 * @param strDate 格式为(yyyy-MM-dd HH:mm:ss)
	 * @return
	 * @throws ParseException
	 */
	public static long strDateToTimeStamp(String strDate) throws ParseException{
		// Unlike the DateTool version, this one lets a ParseException reach the caller instead of
		// returning 0.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate).getTime();
	}
	
	/**
	 * 将string[]转换为ArrayList,方便进行contain等操作
	 * @param arrayData
	 * @return
	 */
	public static ArrayList<String> stringArrayToList(String [] arrayData){
		// Null or empty input returns null, not an empty list, so callers must null-check before
		// calling contains.
		ArrayList<String> list = null;
		if(arrayData!=null&&arrayData.length>0){
			list = new ArrayList<String>();
			for(int i=0;i<arrayData.length;i++){
				list.add(arrayData[i]);
			}
			return list;
		}else{
			return list;
		}
	}
	
	/** 
	 * @Description: 取得域名
	 * @param url
	 * @return String
	 * @throws 
	 */
	public static String getDomainName(String url){  
		String result = null;
		String patternStr="(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)"; 
		Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE); 
		Matcher m = p.matcher(url); 
		if(m.find()){ 
			result = m.group(); 
		} 
		return result; 
	}
	
	
	/** 
	 * @Description: 获取文章中的URL链接
	 * @param sourceStr
	 * @return String
	 * @throws 
	 */
	public static String getUrl(String sourceStr){
		String result = null;
		String patternStr = "(?i)http://[^\u4e00-\u9fa5]+";
		Pattern p = Pattern.compile(patternStr); 
		Matcher m = p.matcher(sourceStr);
		if(m.find()){
			result =  m.group();
		}
		return result;
	}
	
	/**
	 * @Description: 判断是否为某一天
	 * @param cal  判断是否为这一天
	 * @param str    格式yyyy-MM-dd
	 * @return
	 * @throws Exception
	 */
	public static boolean checkIsToday(Calendar cal,String str) throws Exception{
		// Blank text returns false without touching cal.
		boolean flag = false;
        if(ObjTool.isNotNull(str)){
        	int y = cal.get(Calendar.YEAR);
        	// Calendar.MONTH counts from 0, so 1 is added to compare against the 1-based month in
        	// the text.
        	int m = (cal.get(Calendar.MONTH)+1);
        	int d = cal.get(Calendar.DAY_OF_MONTH);
        	// The text must split on "-" into at least three numeric parts; fewer parts or
        	// non-numeric parts throw from array indexing or parseInt.
        	String [] stra = str.split("-");
            if(y==Integer.parseInt(stra[0])&&
            	m==Integer.parseInt(stra[1])&&
            	d==Integer.parseInt(stra[2])){
            		flag = true;
            }else{
            	flag = false;
            }
        }
        return flag;
	}
	

	/**
	 * 获取父路径(最后一个"_"之前的部分)
	 */
	public static String getParentPath(String fullPath){
		String result = "";
		if(ObjTool.isNotNull(fullPath)){
			if(fullPath.contains("_")){
				// For "a_b_c" this returns "a_b", and getParentCatName returns "c". Text without
				// "_" comes back unchanged, and blank input gives "".
				result = fullPath.substring(0,fullPath.lastIndexOf("_"));
			}else{
				result = fullPath;
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @Title: getParentCatName 
	 * @Description: 获取父类栏目名称
	 * @param 
	 * @return String
	 * @throws
	 */
	public static String getParentCatName(String fullPath){
		String result = "";
		if(ObjTool.isNotNull(fullPath)){
			if(fullPath.contains("_")){
				result = fullPath.substring(fullPath.lastIndexOf("_")+1);
			}else{
				result = fullPath;
			}
		}
		return result;
	}
	
	/**
	 * 验证邮箱地址是否正确
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean checkEmail(String strEmail) {
		// [\w[.-]] is a class union of word characters, dot and hyphen. matches() requires the
		// whole string to fit, with at least one dot after the @.
		String strPattern = "[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	/**
	 * 
	 * @Title: validateMoblie 
	 * @Description: 验证手机号
	 * @param phone
	 * @return boolean
	 * @throws
	 */
	public static boolean validateMoblie(String phone){
		Pattern p = Pattern
				.compile("^((13[0-9])|(147)|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	/**
	 * 
	 * @Title: strIntoInt 
	 * @Description: 强制转化为整数
	 * @param str
	 * @return int  
	 * @throws
	 */
	public static int strIntoInt(String str){
		int i;
		try {
			// Failure returns -1, which is the same value a successful parse of "-1" returns.
			// Integer.parseInt also throws NumberFormatException for null, so null lands here too.
			i=Integer.parseInt(str);
		} catch (NumberFormatException e) {
			i = -1;
			DLog.i("强制转化为整数出错", e.getMessage());
		}
		return i;
	}
	
	/**
	 * 
	 * @Title: strIntoDouble 
	 * @Description: 强制转化为Double
	 * @param str
	 * @return double  
	 * @throws
	 */
	public static double strIntoDouble(String str){
		double i;
		try {
			// Same -1 convention as strIntoInt, logged through DLog.
			i=Double.parseDouble(str);
		} catch (NumberFormatException e) {
			i = -1;
			DLog.i("强制转化为Double出错", e.getMessage());
		}
		return i;
	}
	
	/**
	 * 
	 * @Title: strIntoLong
	 * @Description: 强制转化为Long
	 * @param @param str
	 * @param @return
	 * @return long
	 * @throws
	 */
	public static long strIntoLong(String str){
		long i;
		try {
			i=Long.parseLong(str);
		} catch (NumberFormatException e) {
			i = -1;
			DLog.i("强制转化为Long出错", e.getMessage());
		}
		return i;
	}
	
	/**
	 * 
	 * @Title: strIntoFloat
	 * @Description: 强制转化为Float
	 * @param @param str
	 * @param @return
	 * @return float
	 * @throws
	 */
	public static float strIntoFloat(String str){
		float i;
		try {
			i=Float.parseFloat(str);
		} catch (NumberFormatException e) {
			i = -1;
			DLog.i("强制转化为Float出错", e.getMessage());
		}
		return i;
	}
	
	/**
	 * 
	 * @Title: mobileEncry 
	 * @Description: 手机号加* 加密
	 * @param mobile
	 * @return String
	 * @throws
	 */
	public static String mobileEncry(String mobile){
		StringBuffer sb = new StringBuffer("");
		if(ObjTool.isNotNull(mobile)){
			// Keeps characters 0 to 3 and everything from index 9 on, so an 11-digit number such
			// as 12345678901 becomes 1234***01. Non-blank input shorter than nine characters makes
			// substring throw.
			sb.append(mobile.substring(0, 4)).append("***").append(mobile.substring(9));
		}
		return sb.toString();
	}
	
	/**
	 * @Description: 把字符串中unicod取出来转成中文
	 * @param str
	 * @return String
	 * @throws
	 */
	public static String unicodeToString(String str) {
		 Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		 Matcher matcher = pattern.matcher(str);
		 char ch;
		 while (matcher.find()) {
			 ch = (char) Integer.parseInt(matcher.group(2), 16);
			 // replace rewrites every copy of that escape in str. The matcher keeps scanning the
			 // original input, so a later find of the same escape just replaces nothing.
			 str = str.replace(matcher.group(1), ch + "" );
	     }
	     return str;
	}
	
	/**
	 * 
	 * @Title: isImg 
	 * @Description: 是否是图片
	 * @param   
	 * @return boolean
	 * @throws
	 */
	public static boolean isImg(String url){
		// Requires an http prefix and an ending of jpg or png in all lower or all upper case; no
		// dot is needed before the ending, and mixed case such as Jpg fails.
		return ObjTool.isNotNull(url)
				&&url.startsWith("http")
				&&(url.endsWith("jpg")
						||url.endsWith("JPG")
						||url.endsWith("PNG")
						||url.endsWith("png"));
	}
}
