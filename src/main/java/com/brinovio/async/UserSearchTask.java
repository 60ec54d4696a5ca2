/*
 * Posts search conditions plus an optional page number and parses the reply's items array with the
 * current user's ID.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户搜索(params[0]为搜索条件,params[1]为页码)
 */
public class UserSearchTask extends BaseTask {

	public UserSearchTask(NetCallBack callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// Copies the caller's map so adding the page does not alter it, and a reused condition
			// map stays unchanged between pages.
			HashMap<String, Object> map = new HashMap<String, Object>((HashMap<String, Object>) params[0]);
			// For conditions {sex=f} and page 2 the form carries sex=f and page=2; without a
			// second parameter no page field is added, and a page key already in the map is
			// replaced.
			if (params.length > 1) {
				map.put("page", params[1]);
			}
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> item : map.entrySet()) {
				p.add(new BasicNameValuePair(item.getKey(), "" + item.getValue()));
			}
			ResEntity re = new HttpUtils().url(ServerPath.USER_SEARCH_PATH).p(p).send();
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				result = JsonUtil.parseRqbList(jo.optJSONArray("items"), UserUtil.getUserID());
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
