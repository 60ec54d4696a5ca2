/*
 * Entry screen for privacy settings that opens the add-friend and personal-page permission screens
 * from its two text rows. The title's back arrow shares the same click handler and closes the
 * screen. The blacklist row is bound but hidden, so its branch, which passes the logged-in id,
 * runs only if the row is made visible.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.util.UserUtil;

public class UserPrivacySettingActivity extends BaseActivity implements View.OnClickListener {
	TextView jhyCon;
	TextView grzyCon;
	TextView blackCon;
	private ImageButton imgLeft;
	private ImageButton imgRight;
	private TextView tvCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_privacy_sz);
		mContext = this;
		initTitle();
		jhyCon = (TextView) findViewById(R.id.tv_quanxian_addfriend);
		blackCon = (TextView) findViewById(R.id.tv_blacklist);
		grzyCon = (TextView) findViewById(R.id.tv_personal_quanxian);

		jhyCon.setOnClickListener(this);
		blackCon.setOnClickListener(this);
		blackCon.setVisibility(View.GONE);
		grzyCon.setOnClickListener(this);

	}

	private void initTitle() {
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		imgRight.setVisibility(View.GONE);
		tvCenter = (TextView) findViewById(R.id.title_center);
		tvCenter.setText("权限与隐私");
		// The back arrow uses this activity as its listener, so the title_left case in onClick
		// handles it.
		imgLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle b;
		switch (v.getId()) {
		case R.id.tv_quanxian_addfriend:
			TranTool.toAct(mContext, UserPrivacyAddFriendActivity.class);
			break;
		case R.id.tv_personal_quanxian:
			TranTool.toAct(mContext, UserPrivacyIndexActivity.class);
			break;
		case R.id.tv_blacklist:
			b = new Bundle();
			b.putSerializable("userID", UserUtil.readUser().id);
			TranTool.toAct(mContext, BlackListActivity.class, b);
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
