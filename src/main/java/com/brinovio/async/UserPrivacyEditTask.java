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
 * 隐私设置修改,map中的id为用户ID
 */
public class UserPrivacyEditTask extends BaseTask {

	public UserPrivacyEditTask(NetCallBack callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		try {
			HashMap<String, Object> map = (HashMap<String, Object>) params[0];
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> item : map.entrySet()) {
				if (!"id".equals(item.getKey())) {
					p.add(new BasicNameValuePair(item.getKey(), "" + item.getValue()));
				}
			}
			ResEntity re = new HttpUtils().url(ServerPath.PRICAY_EDIT_PATH + map.get("id")).p(p).send();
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
