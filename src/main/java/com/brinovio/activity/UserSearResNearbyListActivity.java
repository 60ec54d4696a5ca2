/*
 * Shows the nearby-users list. init wires both title buttons to this activity's onClick, which
 * dispatches on view id, then binds the list and calls its no-argument initData. Unlike the
 * keyword result screen, it takes no search conditions from the intent.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinovio.apps.R;
import com.brinovio.view.XUserSearchResNearByListView;

public class UserSearResNearbyListActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton imgLeft;
	private ImageButton imgRight;
	
	private TextView tvCenter;
	XUserSearchResNearByListView xListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_search_res_nearby);
		init();
	}

	@Override
	void init() {
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		tvCenter = (TextView) findViewById(R.id.title_center);
		
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		
		mContext = this;
		tvCenter.setText("附近的人");
		
		// findViews must run before initPaneData, because initPaneData calls xListView.initData
		// and xListView is only bound in findViews.
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		xListView = (XUserSearchResNearByListView) findViewById(R.id.listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// The home button starts Welcome2Activity and finishes this screen so it does not stay on
		// the back stack.
		case R.id.title_right_home:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("搜索结果");
		xListView.initData();
	}

}
