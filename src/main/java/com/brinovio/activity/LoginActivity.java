/*
 * Login page for a phone number and password, or for Sina Weibo and QZone accounts through
 * ShareSDK platforms. Both ways run LoginTask, with FLAG_NORMAL or FLAG_THIRD, and share
 * loginCallBack. On success the callback stores or clears the remembered password, records the
 * user, and opens Welcome2Activity before finishing. mobileStr tells the callback which way was
 * used: it holds the typed number for a phone login and is nulled for a third-party login.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.LoginTask;
import com.brinovio.model.User;
import com.brinovio.sp.SpLoginUtil;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserHeadUtil;
import com.brinovio.view.PopupWindowFoegetPwd;

import java.util.HashMap;

/**
 * 登录：手机号密码登录、记住密码、第三方登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
	EditText mobileEt, pwdEt;
	CheckBox rememberCb;
	String mobileStr, pwdStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		mobileEt = (EditText) findViewById(R.id.login_mobile);
		pwdEt = (EditText) findViewById(R.id.login_pwd);
		rememberCb = (CheckBox) findViewById(R.id.pro_check_btn);
		FrameLayout topBg = (FrameLayout) findViewById(R.id.layout_top_bg);
		int width = CustomApplication.getScreenWidth(this);
		// Keeps the top area at width × 491 / 720 in integer math: a 720 px wide screen gives 491
		// px, and a 1080 px one gives 736 px.
		topBg.setLayoutParams(new LinearLayout.LayoutParams(width, (width * 491) / 720));
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("登	录");
		int[] ids = { R.id.submit_btn, R.id.forgetpwd_tv, R.id.reg_tv, R.id.sina_iv, R.id.qq_iv };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// 记住密码：预填
		if (SpLoginUtil.getAutoLogin()) {
			// Read as mobile then password, matching the argument order given to saveLoginInfo
			// below.
			String[] info = SpLoginUtil.getLoginInfo();
			mobileEt.setText(info[0]);
			pwdEt.setText(info[1]);
			rememberCb.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			submit();
			break;
		case R.id.forgetpwd_tv:
			new PopupWindowFoegetPwd(mContext).showAtLocation(v.getRootView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.reg_tv:
			TranTool.toAct(mContext, RegActivity.class);
			break;
		case R.id.sina_iv:
			authorize(new SinaWeibo(this));
			break;
		case R.id.qq_iv:
			authorize(new QZone(this));
			break;
		default:
			break;
		}
	}

	private void submit() {
		mobileStr = mobileEt.getText().toString();
		pwdStr = pwdEt.getText().toString();
		if (!ObjTool.isNotNull(mobileStr)) {
			AppTool.tsMsg(mContext, "手机号不能为空");
		} else if (!ObjTool.isNotNull(pwdStr)) {
			AppTool.tsMsg(mContext, "密码不能为空");
		} else {
			showProgressDialog("登录中...");
			new LoginTask(loginCallBack, LoginTask.FLAG_NORMAL).execute(mobileStr, pwdStr);
		}
	}

	NetCallBack loginCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			dismissProgressDialog();
			if (ObjTool.isNotNull(obj)) {
				User data = (User) obj[0];
				// mobileStr is null after submitThird, so the remember-password settings change
				// only after a phone login.
				if (mobileStr != null) {
					boolean remember = rememberCb.isChecked();
					SpLoginUtil.setAutoLogin(remember);
					if (remember) {
						// An unchecked box clears the saved pair and also turns off prefill.
						SpLoginUtil.saveLoginInfo(mobileStr, pwdStr);
					} else {
						SpLoginUtil.clear();
					}
				}
				AppTool.tsMsg(mContext, "登录成功");
				OUtil.afterLogin(mContext, data);
				UserHeadUtil.saveHead(data.thumb);
				// If Welcome2Activity receives this as a new intent, it flags its head picture for
				// refresh.
				TranTool.toActClearTop(mContext, Welcome2Activity.class);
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
	};

	// 第三方登录
	private void authorize(Platform plat) {
		// An already authorized platform with a stored user ID logs in directly without asking
		// again.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				AppTool.tsMsg(mContext, "用户信息已存在，正在跳转登录操作…");
				submitThird(plat.getName(), userId);
				return;
			}
		}
		// The listener is set before showUser so the result reaches this page's onComplete,
		// onError or onCancel; onComplete logs in on ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}

	private void submitThird(String plat, String userID) {
		// A missing ID asks the user to authorize again instead of logging in.
		if (!ObjTool.isNotNull(userID)) {
			AppTool.tsMsg(mContext, "获取用户ID失败，重新认证");
			return;
		}
		// Any platform other than QZone is sent as Sina Weibo, and the type strings go to the
		// server as written.
		boolean qq = plat.equals(QZone.NAME);
		mobileStr = null; // 第三方登录不记住密码
		showProgressDialog(qq ? "QQ登录中" : "新浪微博登录中");
		new LoginTask(loginCallBack, LoginTask.FLAG_THIRD).execute(userID, qq ? "qq_weibi" : "sina_weibo");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			AppTool.tsMsg(mContext, "授权成功，正在跳转登录操作…");
			submitThird(platform.getName(), platform.getDb().getUserId());
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			AppTool.tsMsg(mContext, "授权操作遇到错误");
		}
		// The trace is printed for every action, while a message shows only for ACTION_USER_INFOR.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			AppTool.tsMsg(mContext, "授权操作已取消");
		}
	}
}
