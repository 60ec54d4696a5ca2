/*
 * Gives custom list containers a shared base. showLoading and disLoading switch a loading view
 * between VISIBLE and GONE. One ProgressDialog is built lazily from mContext and reused for every
 * later show and dismiss. Subclasses call init before showing the dialog, because the dialog is
 * built from mContext.
 */
package com.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自定义列表控件的基类: 加载中视图和等待框 (子类在构造中自己调用 init)
 */
public class BaseFrameLayout extends FrameLayout {

	protected Context mContext;
	/** 子类布局中的 R.id.loading_view */
	protected View loadingView;
	/**
	 * Created on the first showProgressDialog call and kept for reuse.
	 */
	private ProgressDialog progressDialog;

	public BaseFrameLayout(Context context) {
		super(context);
	}

	public BaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init(Context context) {
		mContext = context;
	}

	/** 显示加载中 */
	protected void showLoading(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/** 隐藏加载中 */
	protected void disLoading(View view) {
		view.setVisibility(View.GONE);
	}

	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage("请稍等...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
