/*
 * Shows a bottom popup where the user enters a mobile number to ask for a password-reset SMS.
 * Submitting checks the number, shows a progress dialog and runs ForgetPwdMsgTask. Its callbacks
 * close the dialog and toast the server's first value, and on success also close the popup. A
 * release above the content area also closes the popup.
 */
package com.brinovio.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.apps.R;
import com.brinovio.async.ForgetPwdMsgTask;

/**
 * 忘记密码弹出框
 *
 * 
 */
public class PopupWindowFoegetPwd extends PopupWindow {
	public EditText mobileEt;
	private View mMenuView;
	private Context context;
	private ProgressDialog progressDialog;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_b_submit_btn: // 发送
				submitMobile();
				break;
			default:
				break;
			}
		}
	};
	private Button summitTv;

	public PopupWindowFoegetPwd(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_forgetpwd, null);

		mobileEt = (EditText) mMenuView.findViewById(R.id.mobile_et);
		summitTv = (Button) mMenuView.findViewById(R.id.v_b_submit_btn);

		summitTv.setOnClickListener(listener);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout and the touch y are both in mMenuView coordinates, so only
				// a release in the translucent band above the content dismisses; returning true
				// consumes every touch.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard when the popup is built.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/** 提交手机号 */
	private void submitMobile() {
		String mobileStr = mobileEt.getText().toString();
		String errMsg = null;
		// Checks run in order, so only the first failure (empty, then bad format) is shown and no
		// request is sent.
		if (!ObjTool.isNotNull(mobileStr)) {
			errMsg = "手机号不能为空";
		} else if (!StringTool.validateMoblie(mobileStr)) {
			errMsg = "手机号格式不正确";
		}
		if (ObjTool.isNotNull(errMsg)) {
			AppTool.tsMsg(context, errMsg);
		} else {
			showProgressDialog();
			sendMsg(mobileStr);
		}
	}

	/**
	 * One dialog is created lazily and reused; being cancelable lets the back key close it while
	 * the request runs.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage("请稍等...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private void sendMsg(String mobile) {
		new ForgetPwdMsgTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				// Both callbacks act only when ObjTool.isNotNull accepts obj, so otherwise the
				// progress dialog stays up; success toasts the returned value, closes the popup,
				// then shows a fixed confirmation.
				if (ObjTool.isNotNull(obj)) {
					progressDialog.dismiss();
					AppTool.tsMsg(context, obj[0] + "");
					dismiss();
					AppTool.tsMsg(context, "提交请求成功，稍后会收到短信");
				}
			}

			@Override
			public void onError(Object... obj) {
				if (ObjTool.isNotNull(obj)) {
					progressDialog.dismiss();
					AppTool.tsMsg(context, obj[0] + "");
				}
			}
		}).execute(mobile);
	}
}
