/*
 * Records microphone audio as AMR-NB to a file under the chat voice folder; start, stop and
 * getAmplitude share one recorder that exists only while recording.
 */
package com.brinovio.util;

import android.media.MediaRecorder;

/**
 * 聊天语音录制(AMR-NB), 录到 ChatHelper.getVoiceSavePath() + 文件名
 */
public class SoundMeterChat {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音
	 */
	public void start(String fileName) {
		// A second start while recording does nothing; a failed prepare or start releases the
		// recorder so a later start can retry.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(ChatHelper.getVoiceSavePath() + fileName);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间过短时 stop 会抛异常
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量, 约 0~13
	 */
	public double getAmplitude() {
		// getMaxAmplitude peaks at 32767, which gives about 12.1 after dividing by 2700; with no
		// recorder the level is 0.
		return mRecorder != null ? mRecorder.getMaxAmplitude() / 2700.0 : 0;
	}
}
