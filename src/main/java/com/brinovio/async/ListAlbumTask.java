/*
 * Background task that fetches one page of a user's albums. On an OK response the "items" array is
 * parsed with JsonUtil.parseUserAlbum. Otherwise the decoded reply text is the result. Exceptions
 * give failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户相册列表
 */
public class ListAlbumTask extends BaseTask {

	public ListAlbumTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// (owner, viewer, page) 或 (owner, page): 看的人是当前用户
			String path = ServerPath.USER_ALBUM_LIST + params[0] + "?page=" + params[params.length - 1];
			path += "&viewer=" + (params.length > 2 ? params[1] : UserUtil.getUserID());
			// Plain GET; all parameters are in the URL.
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				JSONArray ja = jo.optJSONArray("items");
				result = JsonUtil.parseUserAlbum(ja);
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
