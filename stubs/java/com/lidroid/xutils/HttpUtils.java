// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a plain HttpURLConnection request off the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** onStart, then the request in the background, then onSuccess (2xx, result = body) or onFailure, on the main thread. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Nothing is returned here, so a request cannot be cancelled, whereas xUtils returns an
		// HttpHandler for that.
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onStart();
				EXECUTOR.execute(new Runnable() {
					public void run() {
						request(method, url, params, callBack);
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		int code = 0;
		String body;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestMethod(method.name());
			// Params are used only by POST, as a form body; a GET sends none of them here, while
			// xUtils adds a request's query-string parameters to the URL.
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] form = (params == null ? "" : params.getBody()).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form);
				os.close();
			}
			code = conn.getResponseCode();
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
			}
			conn.disconnect();
			body = bos.toString("UTF-8");
		} catch (final Exception e) {
			final int c = code;
			MAIN.post(new Runnable() {
				public void run() {
					callBack.onFailure(new HttpException(c, e.getMessage(), e), e.getMessage());
				}
			});
			return;
		}
		final int c = code;
		final String result = body;
		MAIN.post(new Runnable() {
			public void run() {
				if (c >= 200 && c < 300) {
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				} else {
					callBack.onFailure(new HttpException(c, result, null), result);
				}
			}
		});
	}
}
