/*
 * Keeps two push identifiers, a user ID and a channel ID, in static fields and persists them
 * through SpStringUtil under fixed keys. Each getter returns the cached value when
 * ObjTool.isNotNull accepts it and otherwise reads the stored copy, so a value saved earlier is
 * still found once the static field is empty.
 */
package com.brinovio.util;

import com.o.util.ObjTool;
import com.brinovio.sp.SpStringUtil;

/**
 * <百度推送信息工具类>
 *
 */
public class PushBaiduUtil {
    public static final String TAG = "PushBaiduUtil";

    public static String baiduUserID = null;
    public static String baiduChannelID = null;

    public static String BAIDU_USERID = "BAIDU_USERID";
    public static String BAIDU_CHANNELID = "BAIDU_CHANNELID";

    public static String getBaiduUserID(){
        String res = null;
        if(ObjTool.isNotNull(baiduUserID)){
            res = baiduUserID;
        }else{
            res = SpStringUtil.get(BAIDU_USERID);
        }
        return res;
    }

    /**
     * Writes both the static cache and the store, so a later getBaiduUserID returns ID without
     * reading the store.
     */
    public static void saveUserID(String ID){
        baiduUserID = ID;
        SpStringUtil.save(BAIDU_USERID,ID);
    }

    public static String getBaiduChannelID(){
        String res = null;
        if(ObjTool.isNotNull(baiduChannelID)){
            res = baiduChannelID;
        }else{
            res = SpStringUtil.get(BAIDU_CHANNELID);
        }
        return res;
    }

    public static void saveChannelID(String ID){
        baiduChannelID = ID;
        SpStringUtil.save(BAIDU_CHANNELID,ID);
    }
}
