// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the answer handed to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseInfo{result=" + result + "}";
	}
}
