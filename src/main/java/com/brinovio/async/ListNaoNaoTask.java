/*
 * Background task that fetches one page of the alarms a user has set. On an OK response the
 * "items" array goes through JsonUtil.parseNaoNaoList. Other codes return the decoded reply text.
 * Exceptions return failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户设置的闹闹列表
 */
public class ListNaoNaoTask extends BaseTask {

	public ListNaoNaoTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// params[0] is the user id in the path and params[1] the page number.
			String path = ServerPath.USER_NAONAO_LIST + params[0] + "?page=" + params[1];
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				// optJSONArray yields null instead of throwing when "items" is absent.
				JSONArray ja = jo.optJSONArray("items");
				result = JsonUtil.parseNaoNaoList(ja);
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
