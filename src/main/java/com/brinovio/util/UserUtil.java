/*
 * Wraps SpUserUtil to read, save and clear the stored User. getUserID and getUserThumb return ""
 * when no user is stored, and isLogin counts any stored user as logged in.
 */
package com.brinovio.util;

import android.content.Context;

import com.brinovio.model.User;
import com.brinovio.sp.SpUserUtil;

public class UserUtil {
    public static String BAIDU_USERID = "BAIDU_USERID";

    public static User readUser(){
        return SpUserUtil.readUser();
    }

    public static String getUserID(){
        String res = "";
        User rUser = readUser();
        if(rUser != null){
            // A stored user whose id is null yields null rather than "", so callers still need a
            // null check.
            res = rUser.id;
        }
        return res;
    }

    public static String getUserThumb(){
        String res = "";
        User rUser = readUser();
        if(rUser != null){
            res = rUser.thumb;
        }
        return res;
    }

    public static void saveUser(User u){
        SpUserUtil.saveUser(u);
    }

    public static void clearUser(){
        SpUserUtil.clearUser();
    }

    /**
     * Logging out also saves null through DataUtils.saveNaoNiListBean after clearing the user.
     */
    public static void loginOut(Context mContext){
        clearUser();
        DataUtils.saveNaoNiListBean(null, mContext);
    }


    public static boolean isLogin(){
        return readUser()!=null;
    }
}
