/*
 * Fetches the blacklist for the id appended to the GET path and parses it with
 * JsonUtil.parseBlackList. The body must be a top-level JSON array; a parse error falls to the
 * catch and reports failedStr.
 */
package com.brinovio.async;

import com.o.net.HttpUtils;
import com.o.net.NetCallBack;
import com.o.net.ResEntity;
import com.brinovio.common.ServerPath;
import com.brinovio.util.JsonUtil;

import org.json.JSONArray;

/**
 * 获得黑名单列表
 * 
 */
public class BlackListTask extends BaseTask {

    public BlackListTask(NetCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            String path = ServerPath.BLACK_LIST_PATH + params[0];
            ResEntity re = HttpUtils.sendGetRequestEntity(path);
            if (re.code == ResEntity.S_OK) {
                JSONArray j = new JSONArray(re.jsonStr);
                result = JsonUtil.parseBlackList(j);
                flag = FLAG_SUCCESS;
            } else {
                flag = FLAG_FAILED;
                // The error body is passed on as received, without StringTool.unicodeToString.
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
