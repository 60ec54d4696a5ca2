/*
 * Shows one article from the message list: its title in the title bar and its text rendered as
 * HTML in a WebView. Both values come from the "title" and "text" intent extras set by the message
 * list. Back and the title-bar back button both finish the activity.
 */
package com.brinovio.activity.sysmassege;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinovio.activity.BaseActivity;
import com.brinovio.apps.R;

import java.net.URLEncoder;

public class WebviewActivity extends BaseActivity {
	static final String mimeType = "text/html";
	static final String encoding = "UTF-8";
	private WebView webview;
	private String title;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		webview = (WebView) findViewById(R.id.webview);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			text = getIntent().getStringExtra("text");
		}
		initTitle();
		localHtmlZh();

	}

	private void localHtmlZh() {
		try {
			// URLEncoder.encode throws on a null text, which the catch swallows, leaving the page
			// blank. The loadDataWithBaseURL call right after it then loads the raw text as the
			// page shown.
			webview.loadData(URLEncoder.encode(text, encoding), mimeType,
					encoding);
			webview.loadDataWithBaseURL("", text, mimeType, encoding, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void initTitle() {
		ImageButton titleLeftImg = (ImageButton) findViewById(R.id.title_left);
		ImageButton titleRightImg = (ImageButton) findViewById(R.id.title_right_home);
		TextView titleTv = (TextView) findViewById(R.id.title_center);

		titleLeftImg.setImageResource(R.drawable.back);
		titleTv.setText(title);
		// Only the back button is shown in the title bar; the home button is hidden.
		titleRightImg.setVisibility(View.GONE);

		titleLeftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
