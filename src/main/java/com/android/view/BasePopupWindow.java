/*
 * Popup window base that owns one ProgressDialog, built from mContext on the first
 * showProgressDialog call and reused after that.
 */
package com.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类: 等待框
 */
public class BasePopupWindow extends PopupWindow {

	protected Context mContext;
	private ProgressDialog progressDialog;

	public BasePopupWindow() {
		super();
	}

	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Does nothing unless a dialog exists and is showing, so a repeat call is harmless.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
