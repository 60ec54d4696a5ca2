/*
 * Gives chat voice helpers: a cached external-storage directory path for voice clips, created on
 * first request, and a blank padding string that widens with clip length in seconds.
 */
package com.brinovio.util;

import android.os.Environment;

import java.io.File;

public class ChatHelper {
	private static final String SAVE_PATH = "/yafl/v/chat/";
	private static String mVoiceSavePath = null;
	
	public static String getVoiceSavePath() {
		if (null == mVoiceSavePath || mVoiceSavePath.equals("")) {
			File dir = new File(Environment.getExternalStorageDirectory() + SAVE_PATH);		
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			mVoiceSavePath = Environment.getExternalStorageDirectory() + SAVE_PATH;		
		}
		
		return mVoiceSavePath;
	}	
	
	public static String getVoiceTextWidth(int sec) {
		String text = "";
		
		// One tab per second from 2 to 8, e.g. sec 3 gives space, two tabs, space; zero or
		// negative seconds get two spaces, and anything above 8 gets eight tabs.
		if (sec <= 1) {
			text = "  ";
		} else if (sec <= 2) {
			text = " \t ";
		} else if (sec <= 3) {
			text = " \t\t ";
		} else if (sec <= 4) {
			text = " \t\t\t ";
		} else if (sec <= 5) {
			text = " \t\t\t\t ";
		} else if (sec <= 6) {
			text = " \t\t\t\t\t ";
		} else if (sec <= 7) {
			text = " \t\t\t\t\t\t ";
		} else if (sec <= 8) {
			text = " \t\t\t\t\t\t\t ";
		} else {
			text = "\t\t\t\t\t\t\t\t  ";
		}
		
		return text;
	}
}
