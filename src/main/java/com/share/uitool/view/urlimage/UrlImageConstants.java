/*
 * Shared constants for the image helpers: log tag and logging switch.
 */
package com.share.uitool.view.urlimage;

/**
 * 图片加载工具常量接口
 */
public interface UrlImageConstants {
	int HONEYCOMB = 11;
	String LOGTAG = "UrlImageViewHelper";
	
	/**
	 * 是否输出日志  false
	 */
	boolean LOG_ENABLED = false;
}
