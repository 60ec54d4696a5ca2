/*
 * Holds app-wide constants: photo storage paths and file names, the preference file name, timing
 * and paging defaults, result flags, and alarm broadcast names. Two parallel arrays hold mode
 * labels and their request values. The static block fills naoModeArrayMap so each label maps to
 * the value at the same index. The two pricayMapSet helpers store a boolean or a string under a
 * key in the caller's map.
 */
package com.brinovio.common;

import android.os.Environment;

import java.util.HashMap;

public class CommonData {

	/**
	 * Resolved once at class load and ends with "/", so a file name such as PHOTO_TEMP_NAME can be
	 * appended directly.
	 */
	public static final String PHOTO_PATH = Environment
			.getExternalStorageDirectory() + "/yafl/img/";
	public final static String PHOTO_TEMP_NAME = "temp_head.jpg";
	public final static String PHOTO_TEMP_CROP_NAME = "temp_head_crop.jpg";
	public static final String PHOTO_ADDR = "http://www.baidu.com";

	public static final String PREF_FILE = "Pref_File";
	public static final String HEAD_PATH = "com.brinovio.app/head.png";
	public static final String ICON_SHARE = "icon_share.png";
	public static final int BAR_SHOW_TIME = 3000;
	public static final String CoNo = "000005";
	public static final String BranchID = "0951";
	public static final int DEFAULT_PAGE_SIZE = 10;

	public static final int H_FLAG_ERROR = 2;
	/**
	 * Same value as ServerPath.H_FLAG_SUCCESS.
	 */
	public static final int H_FLAG_SUCCESS = 1;


	public final static String PUSHNAO_RECEIVE = "com.brinovio.alarmclock";

	public final static String PUSHNAO_RECEIVE_NAODATA = "naoni_start";

	/**
	 * Index i pairs with index i of naoModeArrayValue, so both arrays and the map must keep the
	 * same order and length.
	 */
	public static String[] naoModeArray = {"随机", "随机(男)", "随机(女)", "我的关注", "我的视频库", "我的音频库"};

	public static String[] naoModeArrayValue = {"rand", "strman", "strwo", "attend", "myVideo", "myaudio"};

	public static HashMap<String, String> naoModeArrayMap = new HashMap<String, String>();

	/**
	 * The boolean is boxed to Boolean because the map holds Object values.
	 */
	public static void pricayMapSet(HashMap<String, Object> map, String key, boolean value) {
		map.put(key, value);
	}

	public static void pricayMapSet1(HashMap<String, Object> map, String key, String value) {
		map.put(key, value);
	}

	static {
		// Runs once at class load and repeats each array pair by hand, so adding a mode means
		// editing all three structures.
		naoModeArrayMap.put("随机", "rand");
		naoModeArrayMap.put("随机(男)", "strman");
		naoModeArrayMap.put("随机(女)", "strwo");
		naoModeArrayMap.put("我的关注", "attend");
		naoModeArrayMap.put("我的视频库", "myVideo");
		naoModeArrayMap.put("我的音频库", "myaudio");
	}

	public static String GPS = "附近5公里";
}
