/*
 * Sends HTTP requests. An instance is configured fluently with url and p, then send posts the form
 * and retries on IOException. Static helpers issue GET requests through HttpURLConnection with
 * 15-second timeouts, or post forms with Apache HttpClient. The static PHPSESSID is shared state:
 * httpPostByValuePair and post copy it into a Cookie header and refresh it from the client's
 * cookie store after a 200 reply. readInputStream drains a stream into a byte array for the GET
 * helpers.
 */
package com.o.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	public String tag = "HttpUtils";
	/**
	 * Total number of attempts, not extra retries: with 2, send calls postByForm at most twice.
	 */
	public int RETRY_COUNT = 2;

	/**
	 * Session id shared by all instances and threads; it stays null until a 200 reply carries a
	 * PHPSESSID cookie.
	 */
	public static String PHPSESSID = null;

	private List<NameValuePair> params;
	private String surl;

	/**
	 * Both url and p must be set before send, since postByForm builds the request from surl and
	 * params.
	 */
	public HttpUtils url(String surl) {
		this.surl = surl;
		return this;
	}

	public HttpUtils p(List<NameValuePair> params) {
		this.params = params;
		return this;
	}

	/**
	 * ClientProtocolException extends IOException, so protocol errors are retried too; after the
	 * final attempt the last exception is rethrown.
	 */
	public ResEntity send() throws ClientProtocolException, IOException {
		int count = 1;
		IOException ex = null;
		while (count <= RETRY_COUNT) {
			try {
				Log.d(tag, "count:" + count + " ---->  surl:" + surl);
				return postByForm();
			}
			catch (IOException e) {
				Log.e(tag, "count:" + count + "   surl:" + surl, e);
				ex = e;
				count++;
			}
		}
		throw ex;
	}

	/**
	 * Returns any status code with its body; unlike httpPostByValuePair it neither sends nor
	 * updates PHPSESSID, and it builds a new client on each call.
	 */
	public ResEntity postByForm() throws ClientProtocolException, IOException {
		ResEntity result = new ResEntity();

		// Adds to the caller's own list, so every attempt, including each retry from send, appends
		// one more _format=json pair.
		params.add(new BasicNameValuePair("_format", "json"));
		/** 添加参数 */
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(params, "UTF-8");
		HttpPost post = new HttpPost(surl);
		post.setEntity(entitydata);
		/** 获取HttpClient对象 */
		DefaultHttpClient client = new DefaultHttpClient();
		/** 发送请求并等待响应 */
		HttpResponse response = client.execute(post);
		/** 设置返回值 */
		result.code = response.getStatusLine().getStatusCode();
		/** 处理返回数据 */
		result.jsonStr = EntityUtils.toString(response.getEntity(),
				"UTF-8");
		return result;
	}

	/**
	 * Performs the same steps as postByForm.
	 */
	public ResEntity postByForm2() throws ClientProtocolException, IOException {
		ResEntity result = new ResEntity();

		params.add(new BasicNameValuePair("_format", "json"));
		/** 添加参数 */
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(params, "UTF-8");
		HttpPost post = new HttpPost(surl);
		post.setEntity(entitydata);
		/** 获取HttpClient对象 */
		DefaultHttpClient client = new DefaultHttpClient();
		/** 发送请求并等待响应 */
		HttpResponse response = client.execute(post);
		/** 设置返回值 */
		result.code = response.getStatusLine().getStatusCode();
		/** 处理返回数据 */
		result.jsonStr = EntityUtils.toString(response.getEntity(),
				"UTF-8");
		return result;
	}

	/**
	 * 从Server read request
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static ResEntity sendGetRequestEntity(String urlPath) throws Exception {
		// The status is recorded without a check; for error statuses HttpURLConnection's
		// getInputStream throws instead of returning a body.
		ResEntity result = new ResEntity();
		/** 新建一个URL对象 */
		URL url = new URL(urlPath);
		/** 打开一个HttpURLConnection连接 */
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		/** 设置通用的请求属性 */
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		/** 设置请求返回状态 */
		result.code = conn.getResponseCode();
		/** 设置请求返回数据 */
		result.jsonStr = new String(readInputStream(conn.getInputStream()));
		return result;
	}

	public HttpUtils(){
	}

	/**
	 * Same steps as httpPostByValuePair, but it uses the instance's surl and params and does not
	 * log non-200 codes.
	 */
	private String post() throws ClientProtocolException, IOException {
		String result = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(surl);
		if (PHPSESSID != null) {
			httpPost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		}
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		HttpEntity se = new UrlEncodedFormEntity(params, "utf-8");
		httpPost.setEntity(se);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int code = httpResponse.getStatusLine().getStatusCode();
		// A reply other than 200 returns null without reading the body.
		if (code == 200) {
			result = EntityUtils.toString(httpResponse.getEntity());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				httpResponse.getEntity();
				// The cookie store belongs to this new client, so it holds only this exchange's
				// cookies; the first PHPSESSID found replaces the shared value.
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						PHPSESSID = cookies.get(i).getValue();
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 从Server read request
	 * @param urlPath
	 * @return
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws Exception
	 */
	public static String sendGetRequest(String urlPath) throws MalformedURLException, IOException, Exception {
		/** 新建一个URL对象 */
		URL url = new URL(urlPath);
		/** 打开一个HttpURLConnection连接 */
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		/** 设置通用的请求属性 */
		conn.setRequestMethod("GET");
		// Returns null for any status other than 200; a 200 body is decoded with the default
		// charset.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		/** 获取返回数据 */
		String result = null;
		/** 返回信息状态码，正常200 */
		if (conn.getResponseCode() == 200) {
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			// 获取字节数组
			byte[] data = readInputStream(inputStream);
			// 转换成字符串
			result = new String(data);
		}
		return result;
	}




	/**
	 * 提交post请求
	 * @param url
	 * @param params
	 * @return
	 */
	public static String httpPostByValuePair(String url,List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		String result = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		if (PHPSESSID != null) {
			httpPost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		}
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		HttpEntity se = new UrlEncodedFormEntity(params, "utf-8");
		httpPost.setEntity(se);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int code = httpResponse.getStatusLine().getStatusCode();
		if (code == 200) {
			result = EntityUtils.toString(httpResponse.getEntity());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				httpResponse.getEntity();
				CookieStore mCookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						PHPSESSID = cookies.get(i).getValue();
						break;
					}
				}
			}
		} else {
			// The URL itself serves as the log tag.
			Log.v(url, "sendPostRequestByJson:code:" + code);
		}
		return result;
	}

	/**
	 * 从输入流中获取数据
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		// Reads in 1024-byte chunks until read returns -1; for example, a 2500-byte body takes
		// reads of 1024, 1024 and 452 bytes.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// Closes the caller's stream once it has been read to the end.
		inStream.close();
		return outStream.toByteArray();
	}

}
