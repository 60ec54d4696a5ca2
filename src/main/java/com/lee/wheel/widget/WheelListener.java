/*
 * Callback interface notified when a wheel's scrolling finishes.
 */
package com.lee.wheel.widget;

public interface WheelListener {
	/**
	 * 滑动结束回调方法
	 */
	public void onScrollFinish();
	
}
