/*
 * A full-screen popup over a translucent dark backdrop that offers two choices, whose clicks go to
 * the caller's listener, and a cancel item that only dismisses. A subclass may pass another layout
 * id, but that layout must still contain photo_con, local_img_con and btn_cancel, or findViewById
 * returns null and the constructor throws.
 */
package com.brinovio.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brinovio.apps.R;

/**
 * 图片选择框: 拍照(photo_con) / 从相册选择(local_img_con), 点击由调用者处理
 */
public class PopupWindowSelectPic extends PopupWindow {

	public PopupWindowSelectPic(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.popwin_photo_or_pick);
	}

	protected PopupWindowSelectPic(Activity context, View.OnClickListener itemsOnClick, int layoutId) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(layoutId, null);
		mMenuView.findViewById(R.id.photo_con).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.local_img_con).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点击选项区外即关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Child items with click listeners consume their own touches, so only touches that
			// reach the root outside them dismiss the popup.
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
}
