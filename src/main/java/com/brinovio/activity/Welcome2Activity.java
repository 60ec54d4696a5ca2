/*
 * Home page with the user's head picture, a settings button and six entries. HOME_IDS and
 * HOME_ACTS are parallel arrays: the view at index i opens the activity at index i, or
 * LoginActivity when no user is logged in. onNewIntent sets the shared
 * CustomApplication.isNeedRefresh flag, and onResume consumes it to reload the head picture. Each
 * resume also updates the unread badge and, when a user is logged in, starts the location client.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.TranTool;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.concact.RecentActivity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.activity.naoqq.NaoQQActivity;
import com.brinovio.activity.rqb.JlbMainActivity;
import com.brinovio.activity.settting.SettingActivity;
import com.brinovio.activity.sysmassege.SystemMassegeActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.util.UserUtil;
import com.brinovio.view.ThumbHeadView;
import com.brinovio.view.XRecentConnectListView;

/**
 * 首页(启动页)：头像、设置和六个入口，未登录的入口先去登录
 */
public class Welcome2Activity extends BaseActivity implements View.OnClickListener {
	/** home_layout0..5 */
	static final int[] HOME_IDS = { R.id.home_layout0, R.id.home_layout1, R.id.home_layout2,
			R.id.home_layout3, R.id.home_layout4, R.id.home_layout5 };
	/** 闹你、闹圈圈、接着闹、最近联系人、官方消息、影音棚 */
	static final Class<?>[] HOME_ACTS = { NaoNiActivity.class, NaoQQActivity.class, JlbMainActivity.class,
			RecentActivity.class, SystemMassegeActivity.class, VideoBitterMainActivity.class };
	ThumbHeadView thumHeadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome2);
		init();
	}

	@Override
	protected void findViews() {
		// super.findViews is not called, so header is never built for this page.
		thumHeadView = (ThumbHeadView) findViewById(R.id.thum_head_view);
	}

	@Override
	protected void initPaneData() {
		findViewById(R.id.icon_setting).setOnClickListener(this);
		for (int id : HOME_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/** 登录、退出后回到首页：刷新头像 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CustomApplication.isNeedRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CustomApplication.isNeedRefresh) {
			// The flag is cleared before use, so the head picture reloads once for each time it is
			// set.
			CustomApplication.isNeedRefresh = false;
			if (UserUtil.isLogin()) {
				thumHeadView.setImageUrl(UserUtil.getUserThumb());
			} else {
				thumHeadView.initLayer();
			}
		}
		if (UserUtil.isLogin()) {
			// The local count shows at once; the task then fetches unread messages into recent
			// contacts, and the callback reads the count again.
			thumHeadView.setNum(DBRecentUserService.getAllTotalUnReadMsgNum(mContext, UserUtil.getUserID()));
			// 同消息页: 取服务器上的未读消息存入最近联系人, 再显示未读数
			new XRecentConnectListView.NoReadMsgTask(mContext, new NetCallBack() {
				@Override
				public void onSuccess(Object... obj) {
					thumHeadView.setNum(DBRecentUserService.getAllTotalUnReadMsgNum(mContext, UserUtil.getUserID()));
				}

				@Override
				public void onError(Object... obj) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}).execute(UserUtil.getUserID(), "artist");
			CustomApplication.instance.mLocationClient.start();
		} else {
			// With no user logged in, the badge shows zero.
			thumHeadView.setNum(0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon_setting) {
			TranTool.toAct(mContext, SettingActivity.class);
			return;
		}
		for (int i = 0; i < HOME_IDS.length; i++) {
			if (v.getId() == HOME_IDS[i]) {
				// E.g. home_layout2 opens JlbMainActivity when a user is logged in; the settings
				// button above skips this check.
				TranTool.toAct(mContext, UserUtil.isLogin() ? HOME_ACTS[i] : LoginActivity.class);
			}
		}
	}
}
