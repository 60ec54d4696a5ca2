/*
 * Posts a uid/tid pair to the blacklist-add endpoint and reports through the BaseTask callback. On
 * S_OK the callback gets a fixed confirmation string. Otherwise it gets the response body passed
 * through StringTool.unicodeToString, and on any exception the generic failedStr.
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
 * 添加好友到黑名单
 * 
 */
public class BlackAddTask extends BaseTask {

    public BlackAddTask(NetCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            // params[0] and params[1] must both be present. A shorter array throws
            // ArrayIndexOutOfBoundsException, which the catch reports as failedStr.
            paramsList.add(new BasicNameValuePair("uid", "" + params[0]));
            paramsList.add(new BasicNameValuePair("tid", "" + params[1]));

            ResEntity re = new HttpUtils()
                    .url(ServerPath.BLACK_ADD_PATH)
                    .p(paramsList).send();
            if (re.code == ResEntity.S_OK) {
                result = "已添加黑名单";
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
