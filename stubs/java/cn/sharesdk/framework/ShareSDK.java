// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: keeps the application context and hands out the platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class ShareSDK {
	private static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void stopSDK(Context ctx) {
		platforms.clear();
	}

	/** SinaWeibo.NAME or QZone.NAME; null for any other name. */
	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo(context);
			} else if (QZone.NAME.equals(name)) {
				p = new QZone(context);
			} else {
				return null;
			}
			platforms.put(name, p);
		}
		return p;
	}
}
