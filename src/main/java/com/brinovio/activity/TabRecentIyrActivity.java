/*
 * Shows the 消息 tab through an XRecentConnectListView. Each time the screen resumes, it loads the
 * list with "artist" and calls startQNetData, and onPause calls stopQNetData, so the two calls
 * stay paired with the activity being in the foreground.
 */
package com.brinovio.activity;

import android.os.Bundle;

import com.brinovio.apps.R;
import com.brinovio.view.XRecentConnectListView;

/**
 * 消息
 */
public class TabRecentIyrActivity extends BaseActivity {
	XRecentConnectListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tab_recent_connect);
		init();
	}

	@Override
	void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("消息");
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (XRecentConnectListView) findViewById(R.id.xXListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs on every resume, not once in onCreate, so returning to the tab refreshes
		// the list.
		listView.initData("artist");
		listView.startQNetData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		listView.stopQNetData();
	}
}
