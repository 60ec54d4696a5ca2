/*
 * Background task that fetches the official message list with one GET. The "items" array is mapped
 * to SystemMassege objects through JsonUtil1.parseArray. Other codes return the decoded reply
 * text. Exceptions, including a reply without "items", return failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.model.SystemMassege;
import com.brinovio.util.JsonUtil1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 官方消息列表
 */
public class SysMassegeListTask extends BaseTask {

	public SysMassegeListTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// No arguments are read; the endpoint is used as is, with no paging.
			String path = ServerPath.SYS_MASSEGE;
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				JSONArray ja = jo.optJSONArray("items");
				// The array is serialized back to text because JsonUtil1.parseArray takes a
				// string.
				result = JsonUtil1.parseArray(ja.toString(), SystemMassege.class);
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
