/*
 * Background task that lists a user's audio items. It calls the same endpoint as ListVideoTask
 * with type=audio and parses items with JsonUtil.parseUserVideo. Failure codes return the decoded
 * reply text, and exceptions return failedStr.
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
 * 用户音频列表
 */
public class ListAudioTask extends BaseTask {

	public ListAudioTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// (owner, page): 看的人是当前用户; 或 (owner, page, publics, viewer)
			String path = ServerPath.USER_VIDEO_LIST + params[0] + "?type=audio&page=" + params[1];
			// With four or more arguments, params[2] and params[3] become publics and viewer; with
			// fewer, publics is left out and the viewer is the current user. Example: ("7", 1)
			// appends "&viewer=" plus the current user's id.
			path += params.length > 3 ? "&publics=" + params[2] + "&viewer=" + params[3] : "&viewer=" + UserUtil.getUserID();
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				JSONObject jo = new JSONObject(re.jsonStr);
				JSONArray ja = jo.optJSONArray("items");
				// Audio entries share the video parser because both come from the same list
				// endpoint.
				result = JsonUtil.parseUserVideo(ja);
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
