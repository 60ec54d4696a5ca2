/*
 * Wraps android.util.Log's e, i, d and w levels behind the package-visible flag, so every call is
 * dropped while it is false; appending "" turns a null message into the text null.
 */
package com.o.util;

import android.util.Log;

/**
 * 
 * @ClassName: DLog
 * @Description: 日志类, 由 flag 控制是否输出
 * 
 */
public class DLog {
    static boolean flag = true;
 
    public static void e(String tag, String msg){ // 错误信息
        if(flag)
            Log.e(tag, msg+"");
    }
 
    public static void i(String tag, String msg){// 普通信息
        if(flag)
            Log.i(tag, msg+"");
    }
 
    public static void d(String tag, String msg){// 调试信息
        if(flag)
            Log.d(tag, msg+"");
    }
 
    public static void w(String tag, String msg){
    	if(flag)
    		Log.w(tag, msg+"");
    }
}
