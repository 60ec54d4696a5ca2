/*
 * A focusable LinearLayout that offers every key event to one stored listener before normal
 * dispatch, so that listener can consume keys such as Back before any focused child sees them.
 */
package com.brinovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * 直接加到 WindowManager 上的根布局: 可获焦点, 按键事件先交给 OnKeyListener (返回键关闭)
 */
public class MyLinearLayout extends LinearLayout {
	private OnKeyListener keyListener;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		// The listener is kept here and not passed to View, so View's own dispatch never calls it
		// a second time; with no listener set, dispatch is unchanged.
		keyListener = l;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (keyListener != null && keyListener.onKey(this, event.getKeyCode(), event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
