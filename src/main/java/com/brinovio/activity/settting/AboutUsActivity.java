/*
 * Shows the About screen with a header title and the app's version name read from the package
 * manager.
 */
package com.brinovio.activity.settting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brinovio.activity.BaseActivity;
import com.brinovio.apps.R;

/**
 * 关于我们：显示版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews and initPaneData look up its views.
		setContentView(R.layout.aboutus);
		findViews();
		initPaneData();
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("关于我们");
		// For version name 1.2 the text reads 版本号：V1.2; if the lookup fails, the text view keeps
		// its layout default.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_version)).setText("版本号：V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
