package com.o.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 
 * @ClassName: GpsUtil
 * @Description: 定位服务相关
 * 
 */
public class GpsUtil {

	/** GPS 或网络定位是否已打开 */
	public static boolean isOPen(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
