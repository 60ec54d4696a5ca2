/*
 * Background task that logs a user in either by mobile and password or by a third-party account
 * id. The mode is fixed at construction. An OK reply is parsed into a user object with
 * JsonUtil.parseUser. Other codes yield the decoded reply text, and exceptions yield failedStr.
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

/**
 * 登录:手机号+密码,或第三方账号(新浪微博/QQ)
 */
public class LoginTask extends BaseTask {

	/**手机号密码登录**/
	public static final int FLAG_NORMAL = 0;
	/**第三方登录**/
	public static final int FLAG_THIRD = 1;

	/**
	 * Chosen at construction and read in doInBackground; any value other than FLAG_THIRD is
	 * treated as mobile login.
	 */
	private int loginType;

	public LoginTask(NetCallBack callBack, int flag) {
		this.callback = callBack;
		this.loginType = flag;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			// The two arguments mean different things per mode: third-party id and login flag, or
			// mobile and password.
			if (loginType == FLAG_THIRD) {
				p.add(new BasicNameValuePair("thirdId", "" + params[0]));
				p.add(new BasicNameValuePair("loginFlag", "" + params[1]));
			} else {
				p.add(new BasicNameValuePair("mobile", "" + params[0]));
				p.add(new BasicNameValuePair("password", "" + params[1]));
			}
			ResEntity re = new HttpUtils().url(ServerPath.LOGIN_PATH).p(p).send();
			if (re.code == ResEntity.S_OK) {
				// The success result is a parsed user, not a string, so callers must check the
				// flag before casting.
				result = JsonUtil.parseUser(new JSONObject(re.jsonStr));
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
