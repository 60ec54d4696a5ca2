/*
 * Publishes a post made of a user id, title and text. The raw reply is returned on success, or the
 * unicode-converted error text otherwise.
 */
package com.brinovio.async.talk;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.async.BaseTask;
import com.brinovio.common.ServerPath;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发动态
 */
public class SendTalkTask extends BaseTask {

	public SendTalkTask(NetCallBack callBack){
		this.callback=callBack;
	}
	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> p=new ArrayList<NameValuePair> (); 
			// Parameters are positional: 0 user id, 1 title, 2 text. A null in any slot is sent as
			// the text "null".
			p.add(new BasicNameValuePair("userId", ""+params[0]));
			p.add(new BasicNameValuePair("title", ""+params[1]));
			p.add(new BasicNameValuePair("text", ""+params[2]));
			ResEntity re= new HttpUtils().url(ServerPath.SEND_TALK).p(p).send();
			if (re.code == ResEntity.S_OK) {
				// The reply is handed back unparsed, so the caller reads any id or status from the
				// JSON string.
				result=re.jsonStr.toString();
				flag = FLAG_SUCCESS;
			} else {		
				flag = FLAG_FAILED;
				result  = StringTool.unicodeToString(re.jsonStr);
			}
				
		} catch (Exception e) {
			// Network or other exceptions set failedStr instead of the server text.
			trackError(e);
			flag = FLAG_FAILED;
			result = failedStr;
		}
		return result;
	}

}
