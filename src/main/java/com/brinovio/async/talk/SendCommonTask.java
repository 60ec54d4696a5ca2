/*
 * Sends a comment on a post with the user id and audio and video names. On success the raw server
 * reply is returned for the caller to parse.
 */
package com.brinovio.async.talk;

import android.util.Log;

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
 *发送评论
 */
public class SendCommonTask extends BaseTask {

	public SendCommonTask(NetCallBack callBack){
		this.callback=callBack;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			ArrayList<NameValuePair> p=new ArrayList<NameValuePair> (); 
			// Parameters are positional: 0 user id, 1 post id, 2 audio name, 3 video name. Each is
			// turned into text with "", so a null is sent as "null".
			p.add(new BasicNameValuePair("userId", ""+params[0]));
			p.add(new BasicNameValuePair("mid", ""+params[1]));
			p.add(new BasicNameValuePair("audio", ""+params[2]));// 音频名称
			p.add(new BasicNameValuePair("video", ""+params[3]));

			ResEntity re= new HttpUtils().url(ServerPath.SEND_COMMENT).p(p).send();
			if (re.code == ResEntity.S_OK) {//请求成功
				// The reply is kept as text and also logged under the "test" tag.
				result=re.jsonStr.toString();
				Log.i("test","返回的评论结果="+result);
				flag = FLAG_SUCCESS;
			} else {			
				flag = FLAG_FAILED;
				// Error replies are converted with unicodeToString before being handed back.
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
