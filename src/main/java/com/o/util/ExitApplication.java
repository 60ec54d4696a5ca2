package com.o.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ExitApplication
 * @Description: 记录打开的界面, exit 时全部关闭(进程保留)
 * 
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有打开的界面 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
