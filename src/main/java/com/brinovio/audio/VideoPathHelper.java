/*
 * Returns the external storage directory for temporary video files, creating it on the first call
 * and caching the path in a static field.
 */
package com.brinovio.audio;

import android.os.Environment;

import java.io.File;

public class VideoPathHelper {

	private static String mVoiceSavePath = null;
	private static final String SAVE_PATH = "/yafl/v/vtmp/";

	public static String getVideoSavePath() {
		// A null or empty cached value triggers the build; after that the stored path is reused.
		if (mVoiceSavePath == null || mVoiceSavePath.equals("")) {
			File dir = new File(Environment.getExternalStorageDirectory() + SAVE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mVoiceSavePath = Environment.getExternalStorageDirectory() + SAVE_PATH;
		}
		return mVoiceSavePath;
	}
}
