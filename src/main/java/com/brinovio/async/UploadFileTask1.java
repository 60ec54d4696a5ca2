/*
 * Uploads one local file as a hand-built multipart/form-data POST and yields the server's url
 * field on HTTP 200. The body is written as a header part, the raw file bytes in 8 KB chunks, then
 * a closing boundary, with the exact length announced in advance. Non-200 replies yield the
 * decoded message field; any exception yields failedStr.
 */
package com.brinovio.async;

import android.app.Activity;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 上传文件到文件服务器,"img"传到图片空间,其它(视频/音频)传到视频空间,成功返回文件相对路径
 */
public class UploadFileTask1 extends BaseTask {

	private Activity activity;

	public UploadFileTask1(Activity activity, NetCallBack callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 参数:完整路径,文件名(小写),"img"|"video";也可整体传入一个String[]
			Object[] p = params.length == 1 && params[0] instanceof Object[] ? (Object[]) params[0] : params;
			// Only "img" goes to the image endpoint; any other third value, null included, goes to
			// the video endpoint.
			String path = ("img".equals(p[2]) ? ServerPath.IMG_PATH_UPYUN : ServerPath.VIDEO_PATH_UPYUN) + "/";
			File file = new File("" + p[0]);
			// Keyed to the current time in milliseconds so the marker is unlikely to appear inside
			// the file data.
			String boundary = "----NaoNi" + System.currentTimeMillis();
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + p[1]
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Must equal the bytes written exactly: a 150-byte head, a 10000-byte file and a
			// 40-byte tail give 10190, and a mismatch makes the connection throw.
			conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.write(tail);
			out.close();
			int code = conn.getResponseCode();
			// Error replies are read from the error stream; a body that is not JSON throws and
			// ends in failedStr.
			InputStream is = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			JSONObject jo = new JSONObject(new String(HttpUtils.readInputStream(is), "UTF-8"));
			if (code == 200) {
				result = jo.optString("url");
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = StringTool.unicodeToString(jo.optString("message"));
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
