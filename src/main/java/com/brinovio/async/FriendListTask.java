/*
 * Fetches the friend list for the id appended to the GET path, parses it, and caches the friends
 * JSON under the request URL. The reply must be a JSON array whose first object holds a Friends
 * array. Otherwise getJSONObject or getJSONArray throws and failedStr is reported.
 */
package com.brinovio.async;

import com.o.cache.CacheConfigUtil;
import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.ObjTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获得好友列表
 * 
 */
public class FriendListTask extends BaseTask {

	public FriendListTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String url=ServerPath.FRIENDS_LIST_PATH + params[0];
			ResEntity re = HttpUtils.sendGetRequestEntity(url);
			if (re.code == ResEntity.S_OK) {
				JSONArray j = new JSONArray(re.jsonStr);
				JSONObject jobj = j.getJSONObject(0);
				JSONArray fja = jobj.getJSONArray("Friends");

				result = JsonUtil.parseFriendsList(fja);
				// Only the Friends array, not the full reply, is cached, keyed by the same url
				// used for the request.
				if (ObjTool.isNotNull(fja)) {
					//设置缓存
					CacheConfigUtil.saveUrlCache(url, fja.toString());
				}
				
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
