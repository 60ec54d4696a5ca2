/*
 * Settings screen that wires its text rows and its title-bar back button to actions: opening the
 * privacy or about screens, clearing the image cache after confirmation, sharing an invitation
 * text, and logging out. Logging out clears the user and stored login data, closes the activities
 * tracked by ExitApplication, and then opens LoginActivity. On creation the screen also makes sure
 * naoni.png exists at the root of external storage by copying the bundled asset of that name
 * there.
 */
package com.brinovio.activity.settting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.o.util.ExitApplication;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.LoginActivity;
import com.brinovio.activity.UserPrivacySettingActivity;
import com.brinovio.apps.R;
import com.brinovio.sp.SpLoginUtil;
import com.brinovio.util.ShareUtil;
import com.brinovio.util.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvShare;
	private ImageButton imgLeft, imgRight;
	private TextView tvCenter;
	private CheckBox mCboxGetPic;
	private CheckBox mCboxTime;
	private TextView mTvPwdFix;
	private TextView mTvClearCache;
	private TextView mTvAboutUs;
	private TextView mTvLogout;
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// 初始化ShareSDK，传入当前activity上下文
		ShareSDK.initSDK(mContext);

		sp = getSharedPreferences("setting", MODE_PRIVATE);
		editor = sp.edit();
		initView();
		initPaneData();
		checkFile();
	}

	/**
	 * This acts only when naoni.png is absent. An existing file is left as it is, even an empty
	 * one, because the empty file is created before any copy starts, so its existence alone marks
	 * the file as handled on later launches.
	 */
	private void checkFile() {
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/naoni.png");
		if (!f.exists()) {
			try {
				f.createNewFile();// 创建文件
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							copyImageAsset();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
				copyImageAsset();
			} catch (IOException e) {
				// A failure here, such as storage that cannot be written, is only logged, and the
				// screen still opens.
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		tvShare = (TextView) findViewById(R.id.tv_share);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		tvCenter = (TextView) findViewById(R.id.title_center);
		mTvPwdFix = (TextView) findViewById(R.id.tv_quanxian);
		mTvClearCache = (TextView) findViewById(R.id.tv_cache_clear);
		mTvAboutUs = (TextView) findViewById(R.id.tv_about_us);
		mTvLogout = (TextView) findViewById(R.id.tv_logout);
		mTvPwdFix.setOnClickListener(this);
		mTvClearCache.setOnClickListener(this);
		mTvAboutUs.setOnClickListener(this);
		mTvLogout.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		tvCenter.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left:
			SettingActivity.this.finish();
			break;
		case R.id.tv_quanxian:
			turnToActivity(UserPrivacySettingActivity.class, false);
			break;
		case R.id.tv_cache_clear:
			showClearDialog();
			break;
		case R.id.tv_share:
			share();
			break;
		// The stored login state is cleared before the tracked activities are closed, and
		// LoginActivity is opened last.
		case R.id.tv_logout:
			UserUtil.loginOut(getApplicationContext());
			SpLoginUtil.clear();
			ExitApplication.getInstance().exit();
			turnToActivity(LoginActivity.class, true);
			break;
		case R.id.tv_about_us:
			turnToActivity(AboutUsActivity.class, false);
			break;
		}
	}

	/**
	 * The asset is copied in 1024-byte chunks. FileOutputStream truncates any existing target, so
	 * the result matches the asset. An IOException propagates to the caller, which logs it.
	 */
	private void copyImageAsset() throws IOException {
		// Open the bundled image asset as the input stream
		InputStream myInput = getAssets().open("naoni.png");

		// Target path on external storage
		String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/naoni.png";

		// Open the target file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, so the greater-than-zero test ends the loop
		// there.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	/**
	 * Any exception from ShareUtil is caught and logged, so a failed share leaves the screen
	 * unchanged.
	 */
	private void share() {
		try {
			String shareText = "想不想感受惊喜刺激？信不信我从你手机里蹦出来？吻你一口，吓你一跳！“闹你”就是这么任性！各大安卓市场均已上线，一毛钱都不要！   http://zhushou.360.cn/detail/index/soft_id/2374657";
			ShareUtil.shareText(SettingActivity.this, "闹你", shareText, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showClearDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("您确定删除缓存吗？").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 清除图片缓存

				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel does nothing beyond the dialog's own dismissal.
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		alertDialog.show();
	}

	/**
	 * This finishes the activity directly instead of calling super, which has the same effect as
	 * the title-bar back button.
	 */
	@Override
	public void onBackPressed() {
		SettingActivity.this.finish();
	}
}
