/*
 * Helpers around the signed-in user. setSexImg picks a gender icon for an ImageView. afterLogin
 * stores the user, registers a JPush alias built from the user's id, then sends the alarm-clock
 * broadcast through sendBroad.
 */
package com.brinovio.util;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.util.LogUtils;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.model.User;

import java.util.Set;

public class OUtil {
	/**
	 * 设置男女图标
	 * @param user
	 * @param imgIv
	 */
	public static void setSexImg(final User user,ImageView imgIv){
		// A null user, or a male value that ObjTool.isNotNull rejects, clears the image so no
		// stale icon is left.
		if(user==null|| !ObjTool.isNotNull(user.male)){
			imgIv.setImageBitmap(null);
		}else{
			// Only "f", in any case, gives the female icon; every other value, such as "m" or "x",
			// gives the male one.
			if(user.male.equalsIgnoreCase("f")){
				imgIv.setImageResource(R.drawable.naoli_female);
			}else{
				imgIv.setImageResource(R.drawable.naoli_male);
			}
		}
	}

    /**
     * 发送广播
     * @param context
     */
    public static void sendBroad(Context context){
        Intent intent = new Intent("com.brinovio.alarmclock");
        context.sendBroadcast(intent);
    }

    /**
     * 登录后处理
     */
    public static void afterLogin(Context mContext,User data) {
        UserUtil.saveUser(data);
        // The alias is the id plus "naoni", so id 42 registers as "42naoni"; the callback only
        // logs the alias.
        JPushInterface.setAlias(mContext, data.id+ "naoni", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                LogUtils.e("alias=="+alias);
            }
        });
        // 发送广播
        OUtil.sendBroad(mContext);
    }
}
