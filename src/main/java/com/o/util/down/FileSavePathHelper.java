package com.o.util.down;

import android.os.Environment;

import java.io.File;

/**
 * 下载的音频文件保存路径
 */
public class FileSavePathHelper {
	private static final String SAVE_PATH = "/yafl/v/down/";
	private static String mAudioSavePath = null;

	public static String getAudioSavePath() {
		if (null == mAudioSavePath || mAudioSavePath.equals("")) {
			File dir = new File(Environment.getExternalStorageDirectory() + SAVE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mAudioSavePath = Environment.getExternalStorageDirectory() + SAVE_PATH;
		}
		return mAudioSavePath;
	}
}
