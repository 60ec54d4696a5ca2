/*
 * Background task that fetches a page of alarms with both the setting and target users. Each entry
 * of the reply's "items" array is copied field by field into a NaoNiStruct, and the list is
 * returned on success. Other codes return the decoded reply text. Exceptions return failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.model.NaoNiStruct;
import com.brinovio.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闹你列表(用户设置的闹钟,含设置人和被闹人)
 */
public class NaoNiListTask extends BaseTask {

	public NaoNiListTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String path = ServerPath.USER_NAONI_LIST + params[0] + "?page=" + params[1];
			ResEntity re = HttpUtils.sendGetRequestEntity(path);
			if (re.code == ResEntity.S_OK) {
				// A reply without "items" leaves ja null, so ja.length() throws and the task
				// reports failure.
				JSONArray ja = new JSONObject(re.jsonStr).optJSONArray("items");
				ArrayList<NaoNiStruct> list = new ArrayList<NaoNiStruct>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject ro = ja.getJSONObject(i);
					NaoNiStruct ns = new NaoNiStruct();
					// optString returns an empty string for absent keys, so missing fields become
					// "" rather than null.
					ns.id = ro.optString("id");
					ns.type = ro.optString("type");
					ns.title = ro.optString("title");
					ns.url = ro.optString("url");
					ns.thumbnailsUrl = ro.optString("thumbnailsUrl");
					ns.desc = ro.optString("description");
					ns.updated = ro.optString("updated");
					// enabled is kept as the raw string from the reply.
					ns.enabled = ro.optString("enabled");
					ns.date = ro.optString("date");
					ns.time = ro.optString("time");
					ns.videotime = ro.optString("videotime");
					ns.toType = ro.optString("toType");
					// optJSONObject yields null for a missing user, and that null is handed to
					// parseUser.
					ns.sUser = JsonUtil.parseUser(ro.optJSONObject("sUser"));
					ns.tUser = JsonUtil.parseUser(ro.optJSONObject("tUser"));
					list.add(ns);
				}
				result = list;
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
