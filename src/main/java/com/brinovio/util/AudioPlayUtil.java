/*
 * Plays local audio files through one shared MediaPlayer, so starting a new file cuts off the
 * previous one.
 */
package com.brinovio.util;

import android.media.MediaPlayer;

/**
 * 本地音频播放工具类, 全局共用一个MediaPlayer
 */
public class AudioPlayUtil {

	private static MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * 播放本地音频, 正在播放的先停止
	 */
	public static void playMusic(String localPath) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// This returns the player to idle, the only state in which setDataSource is allowed.
			mMediaPlayer.reset();// 重置为初始状态
			mMediaPlayer.setDataSource(localPath);
			mMediaPlayer.prepare(); // 缓冲
			mMediaPlayer.start();// 开始或恢复播放
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
