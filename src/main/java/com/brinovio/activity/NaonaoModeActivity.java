/*
 * Lets the user pick how a 闹闹 is delivered. Each of the six rows is handled in onClick. The first
 * three rows pass position 0, 1 or 2 to backIntent, which reopens NaoNaoSettingActivity with that
 * position and closes this picker. The other rows open a friend chooser, or video or audio screens
 * given a source flag and the current user.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.common.FromFlag;
import com.brinovio.util.UserUtil;

/**
 * 选择闹闹方式
 *
 */
public class NaonaoModeActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout rdCon;
	RelativeLayout rdManCon;
	RelativeLayout rdWomanCon;
	RelativeLayout attenCon;
	RelativeLayout videoCon;
	RelativeLayout audioCon;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_naonao_mode);
		init();
	}

	@Override
	void init() {
		this.mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		rdCon = (RelativeLayout) findViewById(R.id.rd_con);
		rdManCon = (RelativeLayout) findViewById(R.id.rd_man_con);
		rdWomanCon = (RelativeLayout) findViewById(R.id.rd_woman_con);
		attenCon = (RelativeLayout) findViewById(R.id.atten_con);
		videoCon = (RelativeLayout) findViewById(R.id.video_con);
		audioCon = (RelativeLayout) findViewById(R.id.audio_con);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("闹闹方式");
		rdCon.setOnClickListener(this);
		rdManCon.setOnClickListener(this);
		rdWomanCon.setOnClickListener(this);
		attenCon.setOnClickListener(this);
		videoCon.setOnClickListener(this);
		audioCon.setOnClickListener(this);
	}

	/**
	 * Positions 0 to 2 must line up with the order of CommonData.naoModeArray and
	 * naoModeArrayValue that the setting screen indexes with "toTypePos".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rd_con:
			backIntent(0);
			break;
		case R.id.rd_man_con:
			backIntent(1);
			break;
		case R.id.rd_woman_con:
			backIntent(2);
			break;
		case R.id.atten_con:
			TranTool.toAct(mContext, FriendListChoseActivity.class);
			break;
		case R.id.video_con:
			// The video and audio screens both get the same "fromFlag" value and the user read at
			// click time.
			Bundle b = new Bundle();
			b.putInt("fromFlag", FromFlag.USER_VIDEO_F_NAONAOMODE);
			b.putSerializable("user", UserUtil.readUser());
			TranTool.toAct(mContext, UserVideoActivity.class,b);
			break;
		case R.id.audio_con:
			Bundle b2 = new Bundle();
			b2.putInt("fromFlag", FromFlag.USER_VIDEO_F_NAONAOMODE);
			b2.putSerializable("user", UserUtil.readUser());
			TranTool.toAct(mContext, UserAudioActivity.class,b2);
			break;
		}
	}

	/**
	 * The key "toTypePos" is the one the setting screen's onNewIntent reads. finish() removes this
	 * picker, so going back does not return to it.
	 */
	void backIntent(int pos) {
		Bundle b = new Bundle();
		b.putInt("toTypePos", pos);
		TranTool.toActClearTop(mContext, NaoNaoSettingActivity.class, b);
		finish();
	}

}
