/*
 * Fetches one page of comments for a post id with a GET request, ten per page. It parses the
 * reply's "items" array into a list of Comm objects, or returns the raw reply text on a non-OK
 * code.
 */
package com.brinovio.async.talk;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.brinovio.async.BaseTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.Comm;
import com.brinovio.util.JsonUtil1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *动态评论列表
 */
public class CommentListTask extends BaseTask {
	
	public CommentListTask(NetCallBack callBack){
		this.callback=callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String mID= ""+params[0];
			String curPage=""+params[1];
			// For example, params ("42", 3) give COMMENT_LIST + "?page=3&per_page=10&mid=42". The
			// values are not URL-encoded.
			String url=ServerPath.COMMENT_LIST+"?page="+curPage+"&per_page="+10+"&mid="+mID;
			ResEntity re= HttpUtils.sendGetRequestEntity(url);
			if (re.code == ResEntity.S_OK) {//请求成功
				JSONObject jo = new JSONObject(re.jsonStr);
				// optJSONArray returns null when "items" is absent; ja.toString then throws, and
				// the catch sets failedStr.
				JSONArray ja =jo.optJSONArray("items");
				result=JsonUtil1.parseArray(ja.toString(), Comm.class);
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
