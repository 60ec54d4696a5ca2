/*
 * Background task that loads a page of the circle feed. Callers pass either a user id and page, or
 * a ready map of query parameters. Each entry becomes a query parameter after "_format=json", and
 * the "items" array of an OK reply is parsed by JsonUtil.parsePyqStructList.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闹圈圈/朋友圈列表
 */
public class ListPyqTask extends BaseTask {

	public ListPyqTask(NetCallBack callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// (userId, page) 或 (HashMap{"per_page","page","userId"})
			Map<String, Object> map;
			// A map argument is used as the whole parameter set; otherwise the two positional
			// arguments are wrapped into a map with keys userId and page.
			if (params[0] instanceof Map) {
				map = (Map<String, Object>) params[0];
			} else {
				map = new HashMap<String, Object>();
				map.put("userId", params[0]);
				map.put("page", params[1]);
			}
			StringBuilder sb = new StringBuilder(ServerPath.USER_PYQ_LIST).append("?_format=json");
			// Each entry is appended as key=value using the value's toString.
			// {"userId":5,"page":1} gives "...?_format=json&userId=5&page=1", though HashMap
			// iteration order may change the order of the pairs.
			for (Map.Entry<String, Object> item : map.entrySet()) {
				sb.append("&").append(item.getKey()).append("=").append(item.getValue());
			}
			String path = sb.toString();
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				JSONArray ja = jo.optJSONArray("items");
				result = JsonUtil.parsePyqStructList(ja);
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
