/*
 * Gives the external storage directory for temporary audio files and turns an integer into a
 * padding string whose width grows with it.
 */
package com.brinovio.audio;

import android.os.Environment;

import java.io.File;

public class AudioPathHelper {

	private static String mVoiceSavePath = null;
	private static final String SAVE_PATH = "/yafl/v/atmp/";

	/**
	 * The directory is created on the first call and the path is cached in a static field. Later
	 * calls return the cached path without checking that the directory still exists.
	 */
	public static String getVoiceSavePath() {
		if (mVoiceSavePath == null || mVoiceSavePath.equals("")) {
			File dir = new File(Environment.getExternalStorageDirectory() + SAVE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mVoiceSavePath = Environment.getExternalStorageDirectory() + SAVE_PATH;
		}
		return mVoiceSavePath;
	}
	
	/**
	 * For example, i=3 gives a space, two tabs and a space. Any value up to 1, including zero and
	 * negatives, gives two spaces; anything above 8 gives eight tabs and two spaces.
	 */
	public static String getVoiceTextWidth(int i){
		String voiceW="";
		if(i<=1){
			voiceW ="  " ;
		}else if(i<=2){
			voiceW=" \t " ;
		}else if(i<=3){
			voiceW=" \t\t " ;
		}else if(i<=4){
			voiceW=" \t\t\t " ;
		}else if(i<=5){
			voiceW=" \t\t\t\t " ;
		}else if(i<=6){
			voiceW=" \t\t\t\t\t " ;
		}else if(i<=7){
			voiceW=" \t\t\t\t\t\t " ;
		}else if(i<=8){
			voiceW=" \t\t\t\t\t\t\t " ;
		}else{
			voiceW="\t\t\t\t\t\t\t\t  " ;
		}
	return voiceW;
	}

}
