/*
 * Reads the JSON array cached for a URL and parses it into either a list of friends or a string
 * map through JsonUtil.
 */
package com.brinovio.cache;

import com.o.cache.CacheConfigUtil;
import com.o.util.ObjTool;
import com.brinovio.model.IFriend;
import com.brinovio.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheFriendsList { 
	/**
	 * 获取本地好友列表
	 */
	public static  ArrayList<IFriend> gLocalList(String url){
		 // The list stays null when there is no cache entry or the cached text is not a valid JSON
		 // array, so callers must check for null.
		 ArrayList<IFriend> list = null;
		  	String jaStr=CacheConfigUtil.getUrlCache(url);
			if(ObjTool.isNotNull(jaStr)){
				JSONArray ja;
				try {
					ja = new JSONArray(jaStr);
					list=JsonUtil.parseFriendsList(ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		return  list;
	}
	/**
	 * 获取本地好友列表map
	 */
	public static  HashMap<String, String> gLocalFriendMap(String url){
		String jaStr=CacheConfigUtil.getUrlCache(url);
		// The map starts empty, so a missing or invalid cache gives an empty map rather than null.
		HashMap<String, String> map=new HashMap<String, String>();
		if(ObjTool.isNotNull(jaStr)){
			JSONArray ja;
			try {
				ja = new JSONArray(jaStr);
				map=JsonUtil.parseFriendsListMap(new JSONArray(jaStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
