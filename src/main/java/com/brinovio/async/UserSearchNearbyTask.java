/*
 * Searches for nearby users around the last stored location and parses the returned contents
 * array, passing in the current user's ID.
 */
package com.brinovio.async;

import com.baidu.location.BDLocation;
import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;

import org.json.JSONObject;

/**
 * 附近的人(按本地保存的位置查询百度LBS)
 */
public class UserSearchNearbyTask extends BaseTask {

	public UserSearchNearbyTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			BDLocation loc = SpUserUtil.readLocation();
			// With no stored location, the task fails with a prompt message and sends no request.
			if (loc == null) {
				flag = FLAG_FAILED;
				result = "暂未获取到您的位置,请稍后再试";
				return result;
			}
			String path = ServerPath.getNearbyPath("" + loc.getLongitude(), "" + loc.getLatitude());
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			// The body is parsed before the status check, so a non-JSON body throws and ends in
			// failedStr rather than a message.
			JSONObject jo = new JSONObject(re.jsonStr);
			// Success needs both the HTTP code S_OK and a JSON status of 0.
			if (re.code == ResEntity.S_OK && jo.optInt("status") == 0) {
				result = JsonUtil.parseUserListFLBS(jo.optJSONArray("contents"), UserUtil.getUserID());
				flag = FLAG_SUCCESS;
			} else {
				flag = FLAG_FAILED;
				result = StringTool.unicodeToString(jo.optString("message"));
			}
		} catch (Exception e) {
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
