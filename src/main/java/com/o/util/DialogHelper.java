package com.o.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 
 * @ClassName: DialogHelper
 * @Description: 确认对话框, 标题/内容/取消事件可为空
 * 
 */
public class DialogHelper {

	public static void Confirm(Context ctx, String title, String message, String posText,
			DialogInterface.OnClickListener pos, String negText, DialogInterface.OnClickListener neg) {
		new AlertDialog.Builder(ctx)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(posText, pos)
		.setNegativeButton(negText, neg)
		.create().show();
	}
}
