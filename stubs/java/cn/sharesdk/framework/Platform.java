// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: no third-party service is reachable, so signing in yields an account id derived from this device and the platform's name, remembered in SharedPreferences "sharesdk".
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final Context context;
	private final SharedPreferences sp;
	private PlatformActionListener listener;
	private boolean disableSSO;

	public Platform(Context context) {
		this.context = context.getApplicationContext();
		sp = this.context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
	}

	public abstract String getName();

	/** Whether an account is remembered for this platform. */
	public boolean isValid() {
		return sp.contains(getName());
	}

	public PlatformDb getDb() {
		return new PlatformDb(sp.getString(getName(), null));
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: no SSO (single sign-on through the platform's own app). */
	public void SSOSetting(boolean disable) {
		disableSSO = disable;
	}

	/** Signs in (remembers this device's account) and answers onComplete(ACTION_USER_INFOR) on the main thread. */
	public void showUser(String account) {
		final String userId = UUID.nameUUIDFromBytes((deviceId() + "/" + getName()).getBytes()).toString();
		sp.edit().putString(getName(), userId).commit();
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/** Forgets the remembered account. */
	public void removeAccount() {
		sp.edit().remove(getName()).commit();
	}

	/** ANDROID_ID, or a random id kept in SharedPreferences when the device has none. */
	private String deviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			id = sp.getString("device", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("device", id).commit();
			}
		}
		return id;
	}
}
