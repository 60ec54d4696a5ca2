/*
 * Shows one pushed notification. onCreate inflates the message layout and sets a fallback title.
 * If there is a launching intent, it swaps in the notification title and alert text read from the
 * JPush extras. initTitle then sets up the title bar: the left button closes the screen and the
 * home button is hidden.
 */
package com.brinovio.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brinovio.activity.BaseActivity;
import com.brinovio.apps.R;

public class TestActivity extends BaseActivity{
	
	private TextView titleTv;
	private TextView contentTv;
	private ImageButton titleLeftImg;
	private TextView titleTv0;
	private ImageButton titleRightImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_push_layout);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("标题：闹你消息");
		contentTv = (TextView)findViewById(R.id.tv_content);
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = getIntent().getExtras();
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			// String concatenation turns a missing title or alert into the literal text null.
			titleTv.setText("标题："+title);
			contentTv.setText("内容"+content);
		}
		// Runs after setContentView because findViewById needs the inflated layout.
		initTitle();
	}

	private void initTitle() {
		titleLeftImg = (ImageButton) findViewById(R.id.title_left);
		titleLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TestActivity.this.finish();
			}
		});
		titleTv0 = (TextView) findViewById(R.id.title_center);
		titleTv0.setText("闹你有新消息啦");
		titleRightImg = (ImageButton) findViewById(R.id.title_right_home);
		// GONE removes the button and also frees the space it took in the bar.
		titleRightImg.setVisibility(View.GONE);
	}
}
