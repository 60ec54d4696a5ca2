/*
 * Starts and stops PushNaoService. startSerive first asks isWorked, so an instance that is already
 * listed as running is not started again.
 */
package com.brinovio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.brinovio.push.PushNaoService;

import java.util.List;

public class ServiceUtil {

    public static void startSerive(Context mContext){
        if(!isWorked(mContext, PushNaoService.class.getName())){
            mContext.startService(new Intent(mContext, PushNaoService.class));
        }
    }

    public static void stopSerive(Context mContext){
        // stopService only returns false when the service is not running, so no running check is
        // done before stopping.
        mContext.stopService(new Intent(mContext, PushNaoService.class));
    }

    public static void startPushSerive(Context context){
    }

    public static void stopLocSerive(Context context){
    }

    //判断一个服务是否已经启动
    public static boolean isWorked(Context context,String serviceName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
