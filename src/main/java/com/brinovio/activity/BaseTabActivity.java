/*
 * Tab page base that only sets mContext and keeps the activity registered with ExitApplication
 * from onCreate until onDestroy.
 */
package com.brinovio.activity;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import com.o.util.ExitApplication;

/**
 * 带 Tab 的页面基类
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
