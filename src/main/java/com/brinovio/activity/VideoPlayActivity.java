/*
 * Plays one video whose address comes in the "videoUrl" intent extra. It shows a loading view
 * until the player is prepared, then starts playback. The screen shows a toast and closes when the
 * path is empty, when the extension is not accepted, on any player error and when playback
 * completes. The close icon also ends it.
 */
package com.brinovio.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.view.LoadingView;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;

public class VideoPlayActivity extends Activity implements View.OnClickListener {
	Context mContext;
	ImageView closeIv;
	VideoView mPlayer;
	LoadingView mLoadingView;
	String tag = VideoPlayActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_video_play);
		init();
	}
	void init() {
		mContext = this;
		findViews();
		initPaneData();
	}
	String videoUrl = null;
	public void initPaneData() {
		videoUrl = getIntent().getStringExtra("videoUrl");

		closeIv.setOnClickListener(this);
		
		checkPlay();
	}
	/**
	 * The extension check is case-sensitive, so only the exact forms .mp4, .MP4, .3gp and .3GP
	 * pass. For "clip.Mp4" the toast shows ".Mp4", the text from the last dot onward.
	 */
	private void checkPlay() {
		if (ObjTool.isNotNull(videoUrl)) {
			if (videoUrl.endsWith(".MP4") || videoUrl.endsWith(".mp4") || videoUrl.endsWith(".3GP")
					|| videoUrl.endsWith(".3gp")) {
				play();
			} else {
				exitInfo("视频格式不支持" + videoUrl.substring(videoUrl.lastIndexOf(".")));
			}
		} else {
			exitInfo("视频路径为空");
		}
	}

	protected void findViews() {
		mPlayer = (VideoView) findViewById(R.id.videoview);
		closeIv = (ImageView) findViewById(R.id.close_iv);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
	}

	void play() {
		Log.d(tag, "视频播放地址：" + videoUrl);
		mLoadingView.setVisibility(View.VISIBLE);
		// Setting the URI makes VideoView prepare asynchronously; the loading view stays until
		// onPrepared hides it and starts playback.
		Uri uri = Uri.parse(videoUrl);
		mPlayer.setVideoURI(uri);
		mPlayer.requestFocus();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoadingView.setVisibility(View.GONE);
				mPlayer.start();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Each branch shows the same message with both error codes and closes the screen.
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			public boolean onError(MediaPlayer m, int whatError, int extra) {
				switch (whatError) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					exitInfo("播放视频失败,错误码(" + whatError + "," + extra + ")");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					exitInfo("播放视频失败,错误码(" + whatError + "," + extra + ")");
					break;
				default:
					exitInfo("播放视频失败,错误码(" + whatError + "," + extra + ")");
					break;
				}
				return true;
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				exitInfo("播放完成");
			}
		});
	}

	/**
	 * Shows the message as a toast before finishing, so it stays visible after the screen closes.
	 */
	void exitInfo(String msg) {
		AppTool.tsMsg(mContext, msg);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.close_iv:
			finish();
			break;
		default:
			break;
		}
	}

}
