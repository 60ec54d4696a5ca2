/*
 * Shows the logged-in user's 闹闹 list in an XNaoNaoListView, and its header 添加 button opens
 * NaoNaoSettingActivity. The list is loaded in initPaneData and again in every onResume, so an
 * item added on the settings screen shows up on return.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;

import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;
import com.brinovio.view.XNaoNaoListView;

/**
 * 闹闹列表
 */
public class TabNaoNaoListActivity extends BaseActivity {
	int fromFlag = 0;
	User user;
	XNaoNaoListView xListView;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headRight:
				// 进入添加闹闹
				TranTool.toAct(mContext, NaoNaoSettingActivity.class);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usernaonao);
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
		xListView = (XNaoNaoListView) findViewById(R.id.listview);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		// user comes from UserUtil.readUser() and supplies the id for both list loads.
		user = UserUtil.readUser();
		header.headTitleTv.setText("闹闹列表");
		header.headRightTv.setText("添加");
		header.headRightTv.setVisibility(View.VISIBLE);
		header.headRightTv.setOnClickListener(click);
		xListView.initData(user.id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start, onResume follows onCreate, so this load runs right after the one in
		// initPaneData.
		xListView.initData(user.id);
	}
}
