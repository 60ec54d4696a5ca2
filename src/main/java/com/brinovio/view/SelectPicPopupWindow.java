/*
 * Shows a full-screen translucent chooser with audio, video and image options all visible. It
 * inflates the same select_av layout as SelectAvPopupWindow, and every item forwards clicks to the
 * caller's listener, which tells them apart by view id. A touch anywhere outside the items closes
 * it.
 */
package com.brinovio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.apps.R;

/**
 * 拍摄选择框
 * 
 * 
 */
public class SelectPicPopupWindow extends PopupWindow {
	private TextView tvAudio;
	private TextView tvVedio;
	private TextView tvImg;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sharing the select_av layout means changes to that layout affect both choosers.
		mMenuView = inflater.inflate(R.layout.select_av, null);
		tvAudio = (TextView) mMenuView.findViewById(R.id.tv_add_audio);
		tvVedio = (TextView) mMenuView.findViewById(R.id.tv_add_vedio);
		tvImg = (TextView) mMenuView.findViewById(R.id.tv_add_img);

		tvAudio.setOnClickListener(itemsOnClick);
		tvVedio.setOnClickListener(itemsOnClick);
		tvImg.setOnClickListener(itemsOnClick);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，触屏即销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Any touch reaching the root view, including the first down event, dismisses the
			// popup at once.
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

		init();
	}

	private void init() {
		findView();
		setOncliker();
	}

	private void findView() {
	}

	private void setOncliker() {
	}

}
