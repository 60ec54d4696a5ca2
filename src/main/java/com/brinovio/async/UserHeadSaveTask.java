/*
 * Downloads the image at the URL in the first parameter and stores it at one fixed path under the
 * SD root, the same for every call, returning that path on success.
 */
package com.brinovio.async;

import android.graphics.Bitmap;

import com.o.net.NetCallBack;
import com.brinovio.common.CommonData;
import com.brinovio.util.BitmapUtil;
import com.brinovio.util.FileUtil;

import java.io.File;

/**
 * 下载用户头像并保存到SD卡(CommonData.HEAD_PATH)
 */
public class UserHeadSaveTask extends BaseTask {

	public UserHeadSaveTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// params[0]为头像url
			Bitmap bitmap = BitmapUtil.downLoadBmp(params[0] + "");
			// A null bitmap ends as a failure without writing anything.
			if (bitmap != null) {
				String path = FileUtil.getSDpath() + File.separator + CommonData.HEAD_PATH;
				BitmapUtil.storeToSD(path, bitmap);
				result = path;
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = failedStr;
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
