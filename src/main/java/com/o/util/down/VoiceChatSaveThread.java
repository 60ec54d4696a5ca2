package com.o.util.down;

import android.util.Log;

import com.brinovio.util.ChatHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载聊天语音到聊天语音目录(已下载则跳过)
 */
public class VoiceChatSaveThread extends Thread {
	String tag = "VoiceChatSaveThread";
	private String url;

	public VoiceChatSaveThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		String fileName = url.substring(url.lastIndexOf("/") + 1);// 文件名称
		File file = new File(ChatHelper.getVoiceSavePath(), fileName);
		if (file.exists()) {
			return;
		}
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tmp);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
				is.close();
			}
			tmp.renameTo(file);
			Log.d(tag, "下载voice成功..." + url);
		} catch (Exception e) {
			tmp.delete();
			Log.d(tag, "下载voice错误..." + e.getMessage());
		}
	}
}
