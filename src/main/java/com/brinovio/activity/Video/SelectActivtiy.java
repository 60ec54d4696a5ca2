/*
 * Activity that only sets the select_av layout; its setup chain, initi and then findView, adds
 * nothing further.
 */
package com.brinovio.activity.Video;

import android.os.Bundle;

import com.brinovio.activity.BaseActivity;
import com.brinovio.apps.R;

/**
 * 选择视频或者音频界面
 * 
 * */
public class SelectActivtiy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_av);
		initi();
	}

	private void initi() {
		findView();
	}

	private void findView() {
	}
}
