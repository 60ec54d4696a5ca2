/*
 * Builds the 我的 tab and routes each tap on it through one switch in onClick. onCreate inflates the
 * layout and calls init, which runs findViews before initPaneData because initPaneData sets
 * listeners on the views findViews assigns. The profile and privacy rows open their own screens,
 * and the share row opens a share pane. The logout button wipes the local session, linked share
 * accounts, chat data and media files, then returns to the welcome screen.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.o.util.TranTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.apps.R;
import com.brinovio.audio.AudioPathHelper;
import com.brinovio.common.CommonData;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.sp.SpLoginUtil;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.DBChatUserUtil;
import com.brinovio.util.FileUtil;
import com.brinovio.util.ServiceUtil;
import com.brinovio.util.ShareWebUtil;
import com.brinovio.util.UserHeadUtil;
import com.brinovio.util.UserUtil;

/**
 * 我的
 */
public class TabMeActivity extends BaseActivity implements View.OnClickListener {
	Button loginOutBtn;
	// 个人信息
	RelativeLayout grxxCon;
	// 分享
	RelativeLayout shareCon;
	// 隐私设置
	RelativeLayout ysCon;
	// 关于
	RelativeLayout aboutCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me);
		init();
	}

	@Override
	void init() {
		// mContext is set before the other two calls because later handlers pass it to the utility
		// and navigation helpers.
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		// The logout button shares the submit_btn id, so onClick branches on R.id.submit_btn to
		// handle logout.
		loginOutBtn = (Button) findViewById(R.id.submit_btn);
		grxxCon = (RelativeLayout) findViewById(R.id.grxx_con);
		shareCon = (RelativeLayout) findViewById(R.id.fx_con);
		ysCon = (RelativeLayout) findViewById(R.id.ys_con);
		aboutCon = (RelativeLayout) findViewById(R.id.about_con);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("我的");
		grxxCon.setOnClickListener(this);
		shareCon.setOnClickListener(this);
		ysCon.setOnClickListener(this);
		aboutCon.setOnClickListener(this);
		loginOutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logout clears state in this order: the stored login and head image, the linked Sina
		// Weibo and QZone accounts, then chat, recent-user database rows and downloaded files.
		// Only then does it stop the background service and leave the screen.
		case R.id.submit_btn:
			// 退出
			UserUtil.loginOut(mContext);
			SpLoginUtil.clear();
			UserHeadUtil.clearHead();
			ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
			ShareSDK.getPlatform(QZone.NAME).removeAccount();
			DBChatUserUtil.delAllDBChatAndRecent(mContext);
			DBRecentUserService.delAll(mContext);
			// 清除所有录音
			FileUtil.deleteSDSubFilesExceptSubDir(ChatHelper.getVoiceSavePath());
			// 清除所有音频
			FileUtil.deleteSDSubFilesExceptSubDir(AudioPathHelper
					.getVoiceSavePath());
			// 清除所有下载下来的音频
			FileUtil.deleteSDSubFilesExceptSubDir(FileSavePathHelper
					.getAudioSavePath());
			// 清除所有下载下来的图
			FileUtil.deleteSDSubFilesExceptSubDir(CommonData.PHOTO_PATH);
			// The service is stopped only after local data is cleared.
			ServiceUtil.stopSerive(mContext);
			TranTool.toActClearTop(mContext, Welcome2Activity.class);
			// finish() also closes this tab, so the back key does not return to a logged-out 我的
			// screen.
			finish();
			break;
		case R.id.grxx_con:
			TranTool.toAct(mContext, UserInfoActivity.class);
			break;
		case R.id.fx_con:
			ShareWebUtil.showSharePane(mContext, "分享信息", null);
			break;
		case R.id.ys_con:
			TranTool.toAct(mContext, UserPrivacySettingActivity.class);
			break;

		}
	}
}
