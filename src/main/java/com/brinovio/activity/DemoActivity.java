/*
 * Runs the shared BaseActivity set-up sequence (init, findViews, initPaneData) without a layout or
 * views of its own. It also holds a click listener and a network callback: the callback's error
 * path dismisses the base progress dialog and shows the first returned value as a message.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;

public class DemoActivity extends BaseActivity {


	Button loginBtn;
	Button regBtn;
	EditText loginIDEt;
	EditText pwdEt;
	String loginIDStr;
	String pwdStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
	}


	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					break;
			}
		}
	};

	NetCallBack callBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			dismissProgressDialog();
			if (ObjTool.isNotNull(obj)) {

			}
		}

		@Override
		public void onError(Object... obj) {
			dismissProgressDialog();
			if (ObjTool.isNotNull(obj)) {
				AppTool.tsMsg(mContext, "" + obj[0]);
			}
		}
	};

}
