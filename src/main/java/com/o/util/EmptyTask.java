package com.o.util;

import android.os.AsyncTask;

/**
 * 
 * @ClassName: EmptyTask
 * @Description: 空任务, 在 Application.onCreate 中执行一次, 使 AsyncTask 在主线程完成初始化
 * 
 */
public class EmptyTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
