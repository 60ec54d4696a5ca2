/*
 * Base for the app's pages. onCreate registers each activity with ExitApplication, and onDestroy
 * removes it after dismissing the shared ProgressDialog. Subclasses call init after
 * setContentView, which runs findViews and then initPaneData. Subclasses override both to bind and
 * fill their own views on top of the title bar held in header. The class also offers lazily
 * created, reused waiting dialogs and a helper that opens another page.
 */
package com.brinovio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.common.HolderHeader;
import com.o.util.ExitApplication;
import com.brinovio.apps.R;

/**
 * 页面基类：标题栏、等待框、页面跳转
 * 子类在 onCreate 中 setContentView 后调用 init()
 */
public class BaseActivity extends Activity {
	protected Context mContext;
	protected String TAG = getClass().getSimpleName();
	/** 标题栏(header_view) */
	protected HolderHeader header;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed so its window is not leaked.
		dismissProgressDialog();
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	void init() {
		mContext = this;
		findViews();
		// initPaneData reads header, so findViews must run first.
		initPaneData();
	}

	/** 绑定标题栏 */
	protected void findViews() {
		header = new HolderHeader();
		header.hContainer = (RelativeLayout) findViewById(R.id.headRl);
		header.headLeftTv = (TextView) findViewById(R.id.headLeft);
		header.headTitleTv = (TextView) findViewById(R.id.headTitle);
		header.headShotTitleTv = (TextView) findViewById(R.id.headShortTitle);
		header.headRightTv = (TextView) findViewById(R.id.headRight);
	}

	/** 标题栏默认：左键返回，右键隐藏 */
	protected void initPaneData() {
		// Returns early when no left button was bound, e.g. when the layout lacks headLeft or a
		// subclass never builds header.
		if (header == null || header.headLeftTv == null) {
			return;
		}
		header.headLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.headRightTv.setVisibility(View.GONE);
	}

	protected void showProgressDialog() {
		showProgressDialog("请稍等...");
	}

	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			// One dialog per activity; later calls only change its message and show it again.
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void exit() {
		finish();
	}

	protected void turnToActivity(Class<?> cls, boolean finishSelf) {
		startActivity(new Intent(this, cls));
		if (finishSelf) {
			finish();
		}
	}
}
