/*
 * Removes one blacklist entry by posting the id in params[0] to the blacklist-delete endpoint. The
 * callback receives a fixed success string on S_OK and the converted response body on any other
 * code. It receives failedStr if building or sending the request throws.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.o.util.StringTool;
import com.brinovio.common.ServerPath;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 移出黑名单
 * 
 */
public class BlackDelTask extends BaseTask {

    public BlackDelTask(NetCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // A single id parameter is sent here, in place of the uid/tid pair that BlackAddTask
            // sends.
            paramsList.add(new BasicNameValuePair("id", "" + params[0]));

            ResEntity re = new HttpUtils()
                    .url(ServerPath.BLACK_DEL_PATH)
                    .p(paramsList).send();
            if (re.code == ResEntity.S_OK) {
                result = "移除成功";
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
