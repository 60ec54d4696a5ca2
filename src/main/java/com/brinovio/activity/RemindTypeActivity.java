/*
 * Shows the reminder-type screen with six option rows (random, video, audio, random man, random
 * woman and care), each looked up in findViews and wired to onClick in initPaneData.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brinovio.apps.R;

/**
 * 提醒类型
 */
public class RemindTypeActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout randomCon,videoCon,audioCon,randomManCon,randomWomanCon,careCon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_remind_type);
		init();
	}

	@Override
	void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		randomCon = (RelativeLayout) findViewById(R.id.random_con);
		videoCon = (RelativeLayout) findViewById(R.id.video_con);
		audioCon = (RelativeLayout) findViewById(R.id.audio_con);
		randomManCon = (RelativeLayout) findViewById(R.id.random_man_con);
		randomWomanCon = (RelativeLayout) findViewById(R.id.random_woman_con);
		careCon = (RelativeLayout) findViewById(R.id.care_con);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("提醒类型");
		videoCon.setOnClickListener(this);
		audioCon.setOnClickListener(this);
		randomManCon.setOnClickListener(this);
		randomWomanCon.setOnClickListener(this);
		randomCon.setOnClickListener(this);
		careCon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_con:
			
			break;
		default:
			break;
		}
	}
}
