/*
 * Fetches pending friend requests for the id appended to the GET path. It parses the items array
 * of the JSON reply into a list via JsonUtil.parseFriendsApplyList.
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
 * 好友申请列表
 *
 */
public class FriendApplyListTask extends BaseTask {

	public FriendApplyListTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String path = ServerPath.FRIENDS_APPLY_LIST_PATH + params[0];
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				// optJSONArray returns null when items is missing or not an array. In that case
				// the parser receives null instead of the request failing here.
				JSONArray ja = jo.optJSONArray("items");
				result = JsonUtil.parseFriendsApplyList(ja);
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
