package com.brinovio.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 用于拦截shareSDK初始化请求的webViewClient */
public class SSDKWebViewClient extends WebViewClient {
	/** Generic error */
	public static final int ERROR_UNKNOWN = -1;
	/** The server or proxy hostname lookup failed */
	public static final int ERROR_HOST_LOOKUP = -2;
	/** Failed to establish a connection with the server */
	public static final int ERROR_CONNECT = -6;
	/** IO problems during communicating with the server */
	public static final int ERROR_IO = -7;
	/** Operation timed out */
	public static final int ERROR_TIMEOUT = -8;
	/** Unsupported URI scheme */
	public static final int ERROR_UNSUPPORTED_SCHEME = -10;
	/** Malformed URL */
	public static final int ERROR_BAD_URL = -12;
	/** Unknown file error */
	public static final int ERROR_FILE = -13;
	/** Resource was not found */
	public static final int ERROR_FILE_NOT_FOUND = -14;
	/** Unsupported authentication scheme */
	public static final int ERROR_UNSUPPORTED_AUTH_SCHEME = -3;
	/** Authentication credentials were not provided or not accepted */
	public static final int ERROR_AUTHENTICATION = -4;
	/** Proxy authentication failed */
	public static final int ERROR_PROXY_AUTHENTICATION = -5;
	/** Failed to perform SSL handshake */
	public static final int ERROR_FAILED_SSL_HANDSHAKE = -11;
	/** Too many redirects */
	public static final int ERROR_REDIRECT_LOOP = -9;
	/** Too many requests during this load */
	public static final int ERROR_TOO_MANY_REQUESTS = -15;
	private ShareSDKUtils shareSDK;
	/**
	 * Optional delegate; while it is null, each override falls back to its own default.
	 */
	private WebViewClient wbClient;
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;

	}

	public SSDKWebViewClient(ShareSDKUtils shareSDK) {
		this.shareSDK = shareSDK;
	}

	public void setWebViewClient(WebViewClient wbClient) {
		this.wbClient = wbClient;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;
		if (url.startsWith("sharesdk://init")) {
			shareSDK.onInit();
			ret = true;
		} else if (wbClient != null) {
			// Other URLs follow the inner client's decision, or load normally (false) when there
			// is no inner client.
			ret = wbClient.shouldOverrideUrlLoading(view, url);
		}

		return ret;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Checked here as well because a page start can arrive without shouldOverrideUrlLoading,
		// as with a direct loadUrl, so onInit may run in both callbacks for one URL. The init
		// URL's page start is never passed to the inner client.
		if (url.startsWith("sharesdk://init")) {
			shareSDK.onInit();
		} else if (wbClient != null) {
			wbClient.onPageStarted(view, url, favicon);
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (wbClient != null) {
			wbClient.onPageFinished(view, url);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (wbClient != null) {
			wbClient.onLoadResource(view, url);
		}
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		if (wbClient != null) {
			wbClient.onTooManyRedirects(view, cancelMsg, continueMsg);
		} else {
			// With no delegate the redirect chain is stopped rather than followed.
			cancelMsg.sendToTarget();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (wbClient != null) {
			wbClient.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		if (wbClient != null) {
			wbClient.onFormResubmission(view, dontResend, resend);
		} else {
			// Without a delegate the form data is not posted again.
			dontResend.sendToTarget();
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		if (wbClient != null) {
			wbClient.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		if (wbClient != null) {
			wbClient.onReceivedSslError(view, handler, error);
		} else {
			// Without a delegate, any certificate error aborts the load.
			handler.cancel();
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		if (wbClient != null) {
			wbClient.onReceivedHttpAuthRequest(view, handler, host, realm);
		} else {
			// Without a delegate no credentials are supplied, so the auth request fails.
			handler.cancel();
		}
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		// False lets the WebView handle the key itself unless the delegate claims it.
		boolean ret = false;
		if (wbClient != null) {
			ret = wbClient.shouldOverrideKeyEvent(view, event);
		}

		return ret;
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		if (wbClient != null) {
			wbClient.onUnhandledKeyEvent(view, event);
		}
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if (wbClient != null) {
			wbClient.onScaleChanged(view, oldScale, newScale);
		}
	}

}
