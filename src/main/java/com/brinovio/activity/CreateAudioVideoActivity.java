/*
 * Lets the user choose to record audio or video, opening CreateAudioActivity or
 * CreateVideoActivity with the current user's ID as userID.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;

import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.util.UserUtil;

/**
 * 选择录制音频或视频
 */
public class CreateAudioVideoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_audio_video);
		init();
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("录制");
		findViewById(R.id.create_audio_iv).setOnClickListener(this);
		findViewById(R.id.create_video_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putString("userID", UserUtil.getUserID());
		// Only the two buttons have this listener, so any click other than the audio button opens
		// the video page.
		TranTool.toAct(mContext, v.getId() == R.id.create_audio_iv ? CreateAudioActivity.class
				: CreateVideoActivity.class, b);
	}
}
