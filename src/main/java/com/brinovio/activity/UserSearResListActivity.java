/*
 * Shows the results of a user search. It reads the condition map passed in the launching intent
 * under "conditionMap" and hands it to the list view, which loads and shows the matches. init runs
 * findViews before initPaneData because initPaneData needs xListView already bound. The title
 * bar's left button closes the screen, and the right one opens Welcome2Activity and finishes this
 * one.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinovio.apps.R;
import com.brinovio.view.XUserSearchResListView;

import java.util.HashMap;

public class UserSearResListActivity extends BaseActivity {
	private ImageButton imgLeft;
	private ImageButton imgRight;
	
	private TextView tvCenter;
	private XUserSearchResListView xListView;

	/**
	 * The empty map only holds until initPaneData, which replaces it with the intent extra. If the
	 * extra is absent, getSerializableExtra returns null and that null is what reaches the list
	 * view.
	 */
	private HashMap<String, Object> conditionMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_search_res);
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
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		tvCenter = (TextView) findViewById(R.id.title_center);

		xListView = (XUserSearchResListView) findViewById(R.id.listview);
		
		tvCenter.setText("搜索结果");
		
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Welcome2Activity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("搜索结果");

		// The unchecked cast relies on the sender storing a HashMap under exactly this key, as
		// UserSearchActivity.submit does.
		conditionMap = (HashMap<String, Object>) getIntent().getSerializableExtra("conditionMap");
		xListView.initData(conditionMap);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
