/*
 * Base adapter that holds a context for subclasses and one reusable progress dialog.
 */
package com.brinovio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类: 持有 mContext, 提供进度框
 */
public abstract class CurAdapter extends BaseAdapter {
	protected Context mContext;
	protected ProgressDialog pDialog;

	/**
	 * The dialog is built lazily from mContext, so subclasses must set mContext first; later calls
	 * reuse it with a new message.
	 */
	protected void showProgressDialog(String msg) {
		if (pDialog == null)
			pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(msg);
		pDialog.show();
	}

	protected void dismissProgressDialog() {
		if (pDialog != null)
			pDialog.dismiss();
	}
}
