/*
 * Edits the current user's signature. findViews loads the stored User through UserUtil and
 * prefills the text box, and the header's right text acts as a save button. submit sends the user
 * id and the new text through UserInfoModifyTask. On success the returned User replaces the stored
 * one and the screen closes. On error the first callback value is shown as a message, and in both
 * cases the progress dialog is dismissed first.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.UserInfoModifyTask;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

public class UserSignActivity extends BaseActivity implements View.OnClickListener {
	EditText qmEt;
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_sign);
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
		header.headTitleTv.setText("个性签名");
		header.headRightTv.setText("保存");
		header.headRightTv.setVisibility(View.VISIBLE);
		header.headRightTv.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		super.findViews();
		qmEt = (EditText) findViewById(R.id.qm_et);

		// user is loaded here, and submit reads user.id, so findViews must have run before any
		// save click.
		user = UserUtil.readUser();
		qmEt.setText(user.signature);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headRight:
			submit();
			break;

		default:
			break;
		}
	}

	private void submit() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);
		map.put("signature", qmEt.getText().toString());
		showProgressDialog();
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// If success delivers no object, the dialog is dismissed but nothing is saved and
				// the screen stays open.
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					UserSignActivity.this.finish();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// Concatenating with an empty string turns whatever object the task reports
					// into message text.
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(map);
	}

}
