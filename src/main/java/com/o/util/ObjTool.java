package com.o.util;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: ObjTool
 * @Description: 对象工具类
 * 
 */

public class ObjTool {	

	/**
	 * 
	 * @Title: isNotNull
	 * @Description: 判断 String 类型的对象是否为空
	 * @param str
	 * @return boolean 有值返回true，否则返回false
	 * @throws
	 */
	public static boolean isNotNull(String str) {
		boolean flag = true;
		// Blank text and the word null in any case also count as no value.
		if (str == null || "".equals(str.trim())
				|| str.trim().equalsIgnoreCase("null"))
			flag = false;
		return flag;
	}
	
	/**
	 * 
	 * @Title: isNotNull
	 * @Description: 判断数组是否为空
	 * @param strArray
	 * @return boolean 有值返回true，否则返回false
	 * @throws
	 */
	public static boolean isNotNull(String[] strArray) {
		boolean flag = true;
		if (strArray == null || strArray.length == 0)
			flag = false;
		return flag;
	}

	/**
	 * 
	 * @Title: isNotNull
	 * @Description: 判断List对象是否为空
	 * @param info
	 * @return boolean 有值返回true，否则返回false
	 * @throws
	 */
	public static boolean isNotNull(List info) {
		boolean flag = true;
		if (info == null || info.size() == 0)
			flag = false;
		return flag;
	}

	/**
	 * 
	 * @Title: isNotNull
	 * @Description: 判断 Map 类型的对象是否为空
	 * @param info
	 * @return boolean 有值返回true，否则返回false
	 * @throws
	 */
	public static boolean isNotNull(Map info) {
		boolean flag = true;
		if (info == null || info.size() == 0)
			flag = false;
		return flag;
	}

	/**
	 * 
	 * <p>
	 * Title: isNotNull
	 * </p>
	 * <p>
	 * Description: 判断 Object 类型的一个对象,或者可变参数是否为空
	 * </p>
	 * 
	 * @param obj
	 * @return boolean 有值返回true，否则返回false
	 * @throws
	 */
	public static boolean isNotNull(Object... obj) {
		boolean flag = true;
		// Only the first element is checked, so (null, x) is false and (x, null) is true.
		if (obj == null || obj.length == 0 || obj[0] == null)
			flag = false;
		return flag;
	}

	/**
	 * A single non-array argument binds here, not to the varargs form; a String binds to the
	 * String overload.
	 */
	public static boolean isNotNull(Object obj) {
		boolean flag = true;
		if (obj == null)
			flag = false;
		return flag;
	}
	
}
