/*
 * Downloads an image from the URL in params[0] in the background and passes the Bitmap to
 * onSuccess. A null bitmap or an exception leaves result null and calls onError with null.
 */
package com.brinovio.async;

import android.graphics.Bitmap;

import com.o.net.NetCallBack;
import com.brinovio.util.BitmapUtil;

/**
 * 下载图片
 * 
 */
public class BitmapDownTask extends BaseTask {

	public BitmapDownTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// params[0]为url
			String url = params[0] + "";
			Bitmap bitmap = BitmapUtil.downLoadBmp(url);
			if (bitmap != null) {
				result = bitmap;
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
		}
		return result;
	}

}
