/*
 * Posts every entry of the map given as the first parameter as a form field, id included, to the
 * add-media endpoint and parses the reply into a User. Values become text, so null is sent as
 * "null". Other status codes yield the decoded body; exceptions yield failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加视频/音频,返回所属用户
 */
public class UserVideoAddTask extends BaseTask {

	public UserVideoAddTask(NetCallBack callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		try {
			HashMap<String, Object> map = (HashMap<String, Object>) params[0];
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> item : map.entrySet()) {
				p.add(new BasicNameValuePair(item.getKey(), "" + item.getValue()));
			}
			ResEntity re = new HttpUtils().url(ServerPath.VIDEO_ADD_PATH).p(p).send();
			// The result is a User, not a media entry.
			if (re.code == ResEntity.S_OK) {
				result = JsonUtil.parseUser(new JSONObject(re.jsonStr));
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = StringTool.unicodeToString(re.jsonStr);
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
