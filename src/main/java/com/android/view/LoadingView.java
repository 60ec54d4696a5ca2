/*
 * Spinner view that inflates widget_loading_view into itself; its only constructor is the
 * (Context, AttributeSet) one that layout inflation calls.
 */
package com.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brinovio.apps.R;

/**
 * 加载中(转圈)视图
 */
public class LoadingView extends FrameLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this);
	}
}
