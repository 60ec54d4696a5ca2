/*
 * Background task that asks the server for the alarms due to be pushed to a user at a given time.
 * The reply body is a bare JSON array parsed by JsonUtil.parsePushStructList. Other codes return
 * the decoded reply text, and exceptions return failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 获取要推送给自己的闹闹列表(params[0]为用户ID,params[1]为当前时间)
 */
public class PushNaoNaoListTask extends BaseTask {

	public PushNaoNaoListTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			// Both arguments are stringified into the "uid" and "time" parameters.
			p.add(new BasicNameValuePair("uid", "" + params[0]));
			p.add(new BasicNameValuePair("time", "" + params[1]));
			ResEntity re = new HttpUtils().url(ServerPath.PUSH_NAONAO_LIST_PATH).p(p).send();
			if (re.code == ResEntity.S_OK) {
				// Unlike the list tasks, the body is parsed directly as an array, with no "items"
				// wrapper.
				result = JsonUtil.parsePushStructList(new JSONArray(re.jsonStr));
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
