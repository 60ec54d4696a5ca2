/*
 * Common base for the app's background tasks. A subclass does its work in doInBackground and sets
 * result and flag. onPostExecute then delivers result on the UI thread to the NetCallBack's
 * onSuccess or onError. Each subclass assigns callback in its constructor.
 */
package com.brinovio.async;

import android.os.AsyncTask;
import android.util.Log;

import com.o.net.NetCallBack;
import com.o.util.ObjTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseTask extends AsyncTask<Object, Void, Object> {
	
    protected NetCallBack callback = null;
    protected Object result=null;
    
    protected String TAG=getClass().getName();
    protected int FLAG_SUCCESS=1;
    protected int FLAG_FAILED=2;
    
    /**
     * FLAG_FAILED is declared above, so it already holds 2 when this initializer runs. A task that
     * never sets flag therefore reports failure.
     */
    protected int flag=FLAG_FAILED;//标示是否成功，默认是否，异常或失败时使用
    
    /**默认错误提示语**/
    protected String failedStr="暂无数据";
    
    protected String failedStr_net="网络连接失败,请先打开网络!";

    
	@Override
    protected void onPostExecute(Object result) {
        if (ObjTool.isNotNull(callback)) {
        	if (flag==FLAG_SUCCESS) {
        		this.callback.onSuccess(result);
			}else {
				this.callback.onError(result);
			}
        } else {
            Log.e(TAG, "callback为空");
        }
    }
    
    
	/**
	 * 打印错误信息
	 * @param e
	 */
    protected void trackError(Exception e){
    	if (ObjTool.isNotNull(e)) {
    		e.printStackTrace();
		}
    }
    
    public ArrayList<NameValuePair> toParams(HashMap<String, String> params) {
    	ArrayList<NameValuePair> paramsList = null;
		// A null or empty map yields null, not an empty list. A null map value makes toString
		// throw NullPointerException.
		if (params == null || params.isEmpty()) {
			return paramsList;
		}
		paramsList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> item : params.entrySet()) {
			paramsList.add(new BasicNameValuePair(item.getKey(), item.getValue().toString()));
		}
		return paramsList;
	}

}
