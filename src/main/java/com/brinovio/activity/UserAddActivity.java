/*
 * Adds a friend by 闹闹号. submit reads the text field and rejects empty input with a toast;
 * otherwise addFriend shows a progress dialog and runs FriendAddByNumTask with the current user's
 * id and the entered number. On success the returned message is shown and the screen closes. On
 * error the message is shown and the screen stays open so the user can try again.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.FriendAddByNumTask;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;

/**
 * 添加好友
 */
public class UserAddActivity extends BaseActivity implements View.OnClickListener {
	Button submitBtn;
	// 闹闹号
	EditText yrNumEt;

	String yrNumStr;

	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_add);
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
		// user is read here because addFriend later sends user.id with the request.
		user = UserUtil.readUser();
		submitBtn.setOnClickListener(this);

		header.headTitleTv.setText("添加好友");
	}

	@Override
	protected void findViews() {
		super.findViews();
		submitBtn = (Button) findViewById(R.id.submit_btn);
		yrNumEt = (EditText) findViewById(R.id.yrh_tv);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// 提交
			submit();
			break;
		}
	}

	void submit() {
		// The value is kept in yrNumStr so that the same text that was checked is the text sent.
		yrNumStr = yrNumEt.getText().toString();
		if (ObjTool.isNotNull(yrNumStr)) {
			// 添加用户
			addFriend();
		} else {
			AppTool.tsMsg(mContext, "闹闹号不能为空");
		}
	}

	void addFriend() {
		showProgressDialog("好友添加中");
		new FriendAddByNumTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// The screen closes only when the success result carries a message; an empty
				// result dismisses the dialog and leaves the screen open.
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
					finish();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(user.id, yrNumStr);
	}

}
