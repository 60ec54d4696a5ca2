/*
 * Registers an account from a phone number, password and SMS verification code, and also offers
 * sign-in through Sina Weibo or QZone. The code button runs getYzm, which stores the task result
 * in yzmStruct. submit reads the three inputs and runs check against that stored struct; if check
 * passes, it sends them with RegTask, saves the returned User and opens LoginActivity. Third-party
 * clicks go through authorize, which either reuses a stored platform user ID or asks ShareSDK for
 * the profile. Both paths lead to login and submitThird, which run LoginTask and open
 * Welcome2Activity; the Handler only shows toasts for each authorization stage.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.LoginTask;
import com.brinovio.async.RegTask;
import com.brinovio.async.YzmGetTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.model.YzmStruct;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

/**
 * 注册
 */
public class RegActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener {
	/**
	 * Copied from the inputs by submit and getYzm; check reads these fields, so they must be
	 * refreshed before it runs.
	 */
	String mobileStr,pwdStr,yzmStr;
	Button confirmBtn,getYzmBtn;
	EditText mobileEt,phoneEt,pwdEt,yzmEt;
	/**
	 * Result of the last successful code request; check compares its mobile and verifyCode with
	 * the inputs, and it stays null until getYzm succeeds.
	 */
	YzmStruct yzmStruct;
	TextView sinaIv,qqIv;
	CheckBox proCheckBox;
	private FrameLayout layout_top_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg);
		init();
	}
	@Override
	protected void init() {
		mContext = this;
		findViews();
		initPaneData();
	}
	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("注	册");
		confirmBtn.setOnClickListener(this);
		getYzmBtn.setOnClickListener(this);
		sinaIv.setOnClickListener(this);
		qqIv.setOnClickListener(this);
		proCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box opens the agreement page in SimpleWebViewActivity with title
				// and url extras; unchecking does nothing.
				if(isChecked){
					Bundle b = new Bundle();
					b.putString("title", "注册协议");
					b.putString("url", ServerPath.REG_PRO_PATH);
					TranTool.toAct(mContext, SimpleWebViewActivity.class, b);
				}
			}
		});
	}
	@Override
	protected void findViews() {
		super.findViews();
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		proCheckBox = (CheckBox) findViewById(R.id.pro_check_btn);
		getYzmBtn = (Button) findViewById(R.id.yzm_btn);
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		pwdEt = (EditText) findViewById(R.id.pwd_et); 
		yzmEt = (EditText) findViewById(R.id.yzm_et);
		sinaIv = (TextView) findViewById(R.id.sina_iv);
		qqIv = (TextView) findViewById(R.id.qq_iv);
		layout_top_bg=(FrameLayout)findViewById(R.id.layout_top_bg);
		  // Sizes the top banner to the screen width at a 720:491 ratio with integer division,
		  // e.g. a 1080-pixel-wide screen gives 1080*491/720 = 736 pixels high.
		  int width=CustomApplication.getScreenWidth(this);
		  LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, (width*491)/720);
		  layout_top_bg.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_iv:
			authorize(new SinaWeibo(this));
			break;
		case R.id.qq_iv:
			authorize(new QZone(this));
			break;	
		case R.id.yzm_btn:
			getYzm();
			break;	
		case R.id.confirm_btn:
			submit();
			break;
		default:
			break;
		}
	}
	private void submit() {
		mobileStr = mobileEt.getText().toString();
		pwdStr = pwdEt.getText().toString();
		yzmStr = yzmEt.getText().toString();
		// check
		String errMsg = check();
		// check returns an empty string when every rule passes, so any text means at least one
		// error; the messages are joined with newlines and shown in one toast.
		if(ObjTool.isNotNull(errMsg)){
			AppTool.tsMsg(mContext, errMsg);
		}else{
			showProgressDialog();
			new RegTask(new NetCallBack() {
				@Override
				public void onSuccess(Object... obj) {
					dismissProgressDialog();
					// On success the user is saved before LoginActivity opens with its back stack
					// cleared, and this screen finishes.
					if(ObjTool.isNotNull(obj)){
						User u = (User)obj[0];
						UserUtil.saveUser(u);
						AppTool.tsMsg(mContext, "注册成功");
						TranTool.toActClearTop(mContext,  LoginActivity.class);
						RegActivity.this.finish();
					}
				}
				@Override
				public void onError(Object... obj) {
					dismissProgressDialog();
					// Unlocks the code button and phone field that a successful getYzm locked, so
					// a new code can be requested after a failed registration.
					getYzmBtn.setClickable(true);
					mobileEt.setEnabled(true);
					if(ObjTool.isNotNull(obj)){
						AppTool.tlMsg(mContext, ""+obj[0]);
					}
				}
			}).execute(mobileStr,pwdStr,yzmStr);
		}
	}
	/**
	 * The phone rule is always checked, but the remaining rules form an else-if chain, so at most
	 * one of them is reported: password, code requested for this number, code entered, code
	 * matching, agreement accepted. Example: a valid phone with an empty password yields only the
	 * password message.
	 */
	private String check() {
		String errMsg="";
		if(ObjTool.isNotNull(mobileStr)){
			if(!StringTool.validateMoblie(mobileStr)){
				errMsg+="手机号格式不正确\n";
			}
		}else{
			errMsg+="手机号不能为空\n";
		}
		if(!ObjTool.isNotNull(pwdStr)){
			errMsg+="密码不能为空\n";
		}else if(yzmStruct==null||!mobileStr.equals(yzmStruct.mobile)){
			errMsg+="请点击获取验证码\n";
		}else if(!ObjTool.isNotNull(yzmStr)){
			errMsg+="验证码不能为空\n";
		}else if(!yzmStr.equals(yzmStruct.verifyCode)){
			errMsg+="验证码错误\n";
		}else if(!proCheckBox.isChecked()){
			errMsg+="请阅读注册协议\n";
		}
		return errMsg;
	}
	private void getYzm() {
		mobileStr = mobileEt.getText().toString();
			if(ObjTool.isNotNull(mobileStr)){
				showProgressDialog();
				new YzmGetTask(new NetCallBack() {
					@Override
					public void onSuccess(Object... obj) {
						dismissProgressDialog();
						if(ObjTool.isNotNull(obj)){
							yzmStruct = (YzmStruct) obj[0];
							getYzmBtn.setText("已发送");
							// Locking the button and the phone field keeps the entered number
							// equal to yzmStruct.mobile until a registration error unlocks them.
							getYzmBtn.setClickable(false);
							mobileEt.setEnabled(false);
						}
					}
					@Override
					public void onError(Object... obj) {
						dismissProgressDialog();
						if(ObjTool.isNotNull(obj)){
							AppTool.tsMsg(mContext, obj[0]+"");
						}
					}
				}).execute(mobileStr);
				// Set just after the task is started, so the label shows the sending state until
				// onSuccess replaces it.
				getYzmBtn.setText("发送中...");
			}else{
				AppTool.tsMsg(mContext, "手机号不能为空");
			}
	}
	/**
	 * Maps the ShareSDK platform name to a progress text and the login flag sent to LoginTask; any
	 * other name keeps the generic text and the sina_weibo flag.
	 */
	private void submitThird(String plat,String userID) {
		String msg="登录中...";
		String login_flag="sina_weibo";
		if(plat.equals(SinaWeibo.NAME)){
			msg="新浪微博登录中";
			login_flag="sina_weibo";
		}else if(plat.equals(QZone.NAME)){
			msg="QQ登录中";
			login_flag="qq_weibi";
		}
		showProgressDialog(msg);
		new LoginTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					User data = (User) obj[0];
					AppTool.tsMsg(mContext, "登录成功");
					OUtil.afterLogin(mContext, data);
					TranTool.toActClearTop(mContext, Welcome2Activity.class);
					RegActivity.this.finish();
				}
			}
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, obj[0]+"");
				}
			}
		},LoginTask.FLAG_THIRD).execute(userID,login_flag);
	}
	//第三方登录
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		// A platform that already holds a valid authorization with a stored user ID goes straight
		// to login, skipping the ShareSDK flow.
		if(plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				handler.sendEmptyMessage(MSG_USERID_FOUND);
				login(plat.getName(), userId, null);
				return;
			}
		}
		// Otherwise this activity receives the outcome of showUser through onComplete, onError or
		// onCancel.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		// Continues to submitThird only when a user ID was obtained; otherwise it asks the user to
		// authorize again.
		if(ObjTool.isNotNull(userId)){
			submitThird(plat,userId);
		}else{
			AppTool.tsMsg(mContext, "获取用户ID失败，重新认证");
		}
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action continues to login, and it uses the user ID stored in the
		// platform database rather than a value from res.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		System.out.println(res);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}
	/**
	 * Message codes for the Handler below; each one maps to a single toast.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERID_FOUND: {
				AppTool.tsMsg(mContext, "用户信息已存在，正在跳转登录操作…");
			}
			break;
			case MSG_LOGIN: {
				// Formats the logining string resource with msg.obj as its argument.
				String text = getString(R.string.logining, msg.obj);
				AppTool.tsMsg(mContext, text);
			}
			break;
			case MSG_AUTH_CANCEL: {
				AppTool.tsMsg(mContext, "授权操作已取消");
			}
			break;
			case MSG_AUTH_ERROR: {
				AppTool.tsMsg(mContext, "授权操作遇到错误，请阅读Logcat输出");
			}
			break;
			case MSG_AUTH_COMPLETE: {
				AppTool.tsMsg(mContext, "授权成功，正在跳转登录操作…");
			}
			break;
			}
		}
	};
}
