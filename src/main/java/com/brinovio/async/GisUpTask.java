/*
 * Uploads a position for the user id in params[0], which is appended to the URL. The latitude
 * comes from params[1] and the longitude from params[2]. paramsList adds longitude before
 * latitude, so the argument order and the field order differ.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.brinovio.common.ServerPath;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GisUpTask extends BaseTask {

	public GisUpTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			//用户id
			String userid = "" + params[0];
			//纬度
			String lat = "" + params[1];
			//经度
			String lng = "" + params[2];

			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("longitude", lng));
			paramsList.add(new BasicNameValuePair("latitude", lat));

			ResEntity re = new HttpUtils()
					.url(ServerPath.GIS_UP_PATH + userid)
					.p(paramsList).send();
			if (re.code == ResEntity.S_OK) {
				result="上传成功";
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = re.jsonStr;
			}
		} catch (Exception e) {
			// The catch leaves flag at its FLAG_FAILED default, so an exception reaches onError
			// with result still null.
			trackError(e);
		}
		return result;
	}
}
