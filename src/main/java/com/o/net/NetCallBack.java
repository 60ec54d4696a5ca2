/*
 * Callback pair for network results, each taking any number of objects.
 */
package com.o.net;

/**
 * 自定义回调函数接口，供实现
 */
public interface NetCallBack {

	public abstract void onSuccess(Object... objects);

	public abstract void onError(Object... objects);

}
