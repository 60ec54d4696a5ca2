/*
 * Queries the external media store for audio whose display name contains a filter and wraps each
 * name in an AVinfo.
 */
package com.brinovio.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.brinovio.model.AVinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机音频查询工具类
 */
public class AVInfoUtil {

	/**
	 * 查询本机名称含filter的音频, 不会返回null
	 */
	public static List<AVinfo> getAudioList(String filter, Context context) {
		List<AVinfo> list = new ArrayList<AVinfo>();
		String[] proj = { MediaStore.Audio.Media.DISPLAY_NAME };
		// Wrapping the filter in % gives a contains match, sorted by name; a % or _ inside the
		// filter still acts as a wildcard, and a null filter searches for the text "null".
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?", new String[] { "%" + filter + "%" },
				MediaStore.Audio.Media.DISPLAY_NAME);
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new AVinfo(cursor.getString(0)));
			}
			cursor.close();
		}
		return list;
	}
}
