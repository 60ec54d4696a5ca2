/*
 * Background task that saves an alarm for a setter id. The fields map passed as the second
 * argument is converted with toParams and sent. The decoded reply text is the result in both
 * outcomes, with the response code setting the flag.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;

import java.util.HashMap;

/**
 * 设置闹闹(params[0]为设置人ID,params[1]为闹闹参数)
 */
public class NaoNaoSetTask extends BaseTask {

	public NaoNaoSetTask(NetCallBack callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		try {
			// The setter id is appended to the path; a second argument that is not a HashMap
			// throws a ClassCastException, which ends in the catch branch.
			ResEntity re = new HttpUtils().url(ServerPath.NAONAO_SETTING + params[0])
					.p(toParams((HashMap<String, String>) params[1])).send();
			if (re.code == ResEntity.S_OK) {
				result = StringTool.unicodeToString(re.jsonStr);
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
