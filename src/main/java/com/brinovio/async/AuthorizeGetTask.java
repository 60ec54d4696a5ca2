/*
 * Fetches an authorization record for a uid/tid pair off the UI thread and hands it to a
 * NetCallBack. doInBackground fills the inherited result and flag fields, and
 * BaseTask.onPostExecute then routes result to onSuccess or onError according to flag.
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
import org.json.JSONObject;

public class AuthorizeGetTask extends BaseTask {

	public AuthorizeGetTask(NetCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {

			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// Concatenating with an empty string turns any object into text, so a null argument is
			// sent as "null".
			paramsList.add(new BasicNameValuePair("uid", "" + params[0]));
			paramsList.add(new BasicNameValuePair("tid", "" + params[1]));

			ResEntity re = new HttpUtils().url(ServerPath.AUTHORIZE_GET_PATH).p(paramsList)
					.send();
			if (re.code == ResEntity.S_OK) {
				result = JsonUtil.parseAuthorizeStruct(new JSONObject(re.jsonStr));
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
