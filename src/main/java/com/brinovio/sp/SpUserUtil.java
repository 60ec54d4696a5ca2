/*
 * Keeps the current User, the last location and an isDistrib flag, all in the "USER_INFO"
 * preferences file. The User is Java-serialized and stored as Base64 text under "person", and
 * readUser reverses this, returning null whenever that fails. The location is stored as three
 * strings and is rebuilt into a BDLocation only when a latitude exists.
 */
package com.brinovio.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.baidu.location.BDLocation;
import com.o.util.ObjTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpUserUtil {

	public static String USER_INFO = "USER_INFO";
	
	/**
	 * User must be serializable. Otherwise writeObject throws an IOException, which is caught, and
	 * nothing is saved.
	 */
	public static void saveUser(User user) {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		try {
			ByteArrayOutputStream baos;

			baos = new ByteArrayOutputStream();

			ObjectOutputStream oos;

			oos = new ObjectOutputStream(baos);

			oos.writeObject(user);

			// Base64.DEFAULT may insert line breaks, and the DEFAULT decode in readUser accepts
			// them.
			String personBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

			Editor editor = mSharedPreferences.edit();
			editor.putString("person", personBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static User readUser() {
		User user = null;
		try {
			// After clearUser the stored text decodes to no object stream, so the read throws and
			// null is returned.
			SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			String productBase64 = mSharedPreferences.getString("person", "");

			byte[] base64Bytes = Base64.decode(productBase64, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);

			ObjectInputStream ois;
			ois = new ObjectInputStream(bais);

			user = (User) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Clears only "person". The location and isDistrib entries stay.
	 */
	public static void clearUser() {
		try {
			SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("person", "");
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Numbers are stored as text. The key "lontitude" must stay spelled as in readLocation, and a
	 * null location throws inside the try and saves nothing.
	 */
	public static void saveLoaction(BDLocation location) {
		try {
			SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("latitude", location.getLatitude() + "");
			editor.putString("lontitude", location.getLongitude()+"");
			editor.putString("address", location.getAddrStr());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static BDLocation readLocation() {
		BDLocation u = null;
		try {
			SharedPreferences sp = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			// Whether a location exists is judged by latitude alone.
			if (sp != null && ObjTool.isNotNull(sp.getString("latitude", ""))) {
				u = new BDLocation();
				u.setLatitude(Double.valueOf(sp.getString("latitude", "")));
				// If longitude fails to parse, the exception is caught after latitude was set, so
				// a half-filled location is returned.
				u.setLongitude(Double.valueOf(sp.getString("lontitude", "")));
				u.setAddrStr(sp.getString("address", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u;
	}
	
	public static void setIsDistrib(boolean isDistrib) {
		SharedPreferences mSharedPreferences = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		try {
			Editor editor = mSharedPreferences.edit();
			editor.putBoolean("isDistrib", isDistrib);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean getIsDistrib() {
		boolean isDistrib = false;
		try {
			SharedPreferences sp = CustomApplication.mContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
			// Returns false when the flag was never saved or the read fails.
			isDistrib = sp.getBoolean("isDistrib", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDistrib;
	}
}
