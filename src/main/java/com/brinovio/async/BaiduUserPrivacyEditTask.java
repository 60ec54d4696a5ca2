/*
 * Sends the user's searchability choice to a per-user endpoint and reports the outcome through the
 * callback inherited from BaseTask. params[0] must be a User and params[1] a Boolean. The request
 * URL is the path constant followed by user.id.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 百度好友 隐私 设置
 *
 */
public class BaiduUserPrivacyEditTask extends BaseTask {
	
	/**百度云默认X坐标**/
	public static String DEFAULT_P_X="104.06";
	/**百度云默认Y坐标**/
	public static String DEFAULT_P_Y="30.86";
	/**百度云默认城市**/
	public static String DEFAULT_P_CITY="成都";
	
	
    
    public BaiduUserPrivacyEditTask(NetCallBack callback){
        this.callback=callback;
    }
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			User user = (User) params[0];
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			
			// Unboxing a null params[1] throws NullPointerException, which the catch turns into a
			// failure with failedStr. true sends searchAble=1 and false sends 0.
			boolean search = (Boolean) params[1];
        	if (search) {
				paramsList.add(new BasicNameValuePair("searchAble", "1"));
	   		}else{
				paramsList.add(new BasicNameValuePair("searchAble","0"));
	   		}
			
			ResEntity re = new HttpUtils()
			        .url(ServerPath.BAIDU_PRICAY_EDIT_PATH + user.id)
			        .p(paramsList).send();
            if (re.code == ResEntity.S_OK ) {
            	// Success leaves result null, so onSuccess receives null rather than any server
            	// text.
            	flag=FLAG_SUCCESS;
            }else {
				flag=FLAG_FAILED;
				result=StringTool.unicodeToString(re.jsonStr);
			}
		} catch (Exception e) {
			trackError(e);
			flag=FLAG_FAILED;
			result=failedStr;
		}
		return result;
	}
	

}
