/*
 * Fetches one page of contract entries for the page number in params[0], requesting per_page=50.
 * It maps the reply's items array to Htb objects with JsonUtil1.parseArray.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.brinovio.common.ServerPath;
import com.brinovio.model.Htb;
import com.brinovio.util.JsonUtil1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同宝 列表
 *
 */
public class HtbListTask extends BaseTask {

	public HtbListTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 获取当前页
			String curPage = "" + params[0];
			String path = ServerPath.HTB_LIST + "?page=" + curPage + "&per_page=" + 50 + "&order=";
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				JSONArray ja = jo.optJSONArray("items");

				// ja is null when items is missing, and ja.toString() then throws
				// NullPointerException, which the catch reports as failedStr.
				result = JsonUtil1.parseArray(ja.toString(), Htb.class);

				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = re.jsonStr;
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
