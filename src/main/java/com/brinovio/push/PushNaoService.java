/*
 * Long-running alarm service that keeps a partial wake lock and restarts itself when destroyed. A
 * main-thread Handler is the hub: it shows toasts and opens the video or audio push screen for a
 * PushStruct. The broadcast receiver feeds that Handler with the alarm payload. setAlarmManger
 * sorts naonaoPushList by "HH:mm" time and hands the next entry to setAlarm. setAlarm schedules an
 * RTC_WAKEUP broadcast carrying that entry for today, or for tomorrow when every time has passed.
 */
package com.brinovio.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.o.util.AppTool;
import com.o.util.TranTool;
import com.brinovio.activity.PushAudioScreenActivity;
import com.brinovio.activity.PushVideoScreenActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PushNaoService extends Service {

	/**
	 * Created and acquired at most once in acquireWakeLock, released and reset to null in
	 * releaseWakeLock.
	 */
	PowerManager.WakeLock mWakeLock;
	private String TAG = "PushNaoService";// 消息推送服务--闹钟service
	protected boolean isRunning;// 是否正在执行
	// 闹钟接收器
	IntentFilter intentFilter = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public PushNaoService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "--------------onCreate");

		// FLAG_DODATA starts a heartbeat message that re-posts itself until removeWhat clears the
		// queue.
		mPeriodicEventHandler.sendEmptyMessage(FLAG_DODATA);
		mPeriodicEventHandler.sendEmptyMessage(FLAG_LOADDATA);// 线程开始执行
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	public ArrayList<PushStruct> naonaoPushList = new ArrayList<PushStruct>();
	private final int CHECKTIME_PERIOD = 20 * 1000;// 设置多长时间检测一次时间
	private final int LOADDATE_PERIOD =  60 * 60*1000;// 一个小时
	private final int FLAG_NAONAO = 22;
	private final int FLAG_LOADDATA = 33;
	private final int FLAG_DODATA = 55;
	/**
	 * Milliseconds; not read anywhere in this class.
	 */
	public static final int BEFORE_TIME = 30 * 1000;
	private final int SHOW_RESULT = 330;

	private void runThread () {
		mPeriodicEventHandler.sendEmptyMessage(FLAG_LOADDATA);
	}

	/**
	 * Drops every queued message of these kinds, which stops the FLAG_DODATA loop; SHOW_RESULT
	 * messages are left in place.
	 */
	private void removeWhat() {
		mPeriodicEventHandler.removeMessages(FLAG_LOADDATA);
		mPeriodicEventHandler.removeMessages(FLAG_DODATA);
		mPeriodicEventHandler.removeMessages(FLAG_NAONAO);
	}

	/**
	 * Created on the thread that builds the service, so pushSwitchAction and the toasts run there
	 * even when messages are posted from the receiver.
	 */
	Handler mPeriodicEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_NAONAO:
				PushStruct pStruct = (PushStruct) msg.obj;
				pushSwitchAction(PushNaoService.this, pStruct);
				break;
			case FLAG_DODATA:
				// Re-queues itself every 2000 ms, so one FLAG_DODATA message is always pending
				// until removeWhat runs.
				mPeriodicEventHandler.sendEmptyMessageDelayed(FLAG_DODATA, 2000L);
				break;
			case SHOW_RESULT:
				AppTool.tsMsg(PushNaoService.this, msg.obj.toString() + "");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 统一处理跳转
	 */
	private void pushSwitchAction(Context context, PushStruct pStruct) {
		// The struct travels under the key "pStruct" to whichever screen is opened.
		Bundle b = new Bundle();
		b.putSerializable("pStruct", pStruct);
		// Only the exact strings "video" and "audio" open a screen; any other value shows an
		// unknown-type toast.
		if (pStruct.type.equals("video")) {
			TranTool.toPushAct(context, PushVideoScreenActivity.class, b);
		} else if (pStruct.type.equals("audio")) {
			TranTool.toPushAct(context, PushAudioScreenActivity.class, b);
		} else {
			AppTool.tsMsg(context, "闹钟类型未知");
		}
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "--------------onDestroy");
		System.out.println("-------------------PushNaoService-----onDestory");
		super.onDestroy();
		// Clears the handler loop and the wake lock before the restart below, so the new instance
		// starts from a fresh onCreate.
		removeWhat();
		releaseWakeLock();
		naonaoPushList.clear();
		Intent localIntent = new Intent();
		localIntent.setClass(this, PushNaoService.class); // 销毁时重新启动Service
		startService(localIntent);
	}

	/**
	 * Only builds an empty filter; the receiver is not registered here.
	 */
	public void regRec() {
		System.out.println("pushNaoService:-----regRec");
		Log.e(TAG, "--------------regRec");
		intentFilter = new IntentFilter();
	}

	public void unRegRec() {
		System.out.println("pushNaoService:-----unRegRec");
		Log.e(TAG, "--------------unRegRec");
		unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * 接收消息推送
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "--------------onReceive+loadPushData");
			Toast.makeText(PushNaoService.this, "收到广播", Toast.LENGTH_SHORT).show();
			try {
				// The alarm broadcast built in setAlarm carries its PushStruct under "data"; a
				// missing extra is skipped rather than posted.
				PushStruct pStruct = (PushStruct) intent.getSerializableExtra("data");
				if(pStruct!=null)
				mPeriodicEventHandler.sendMessage(mPeriodicEventHandler.obtainMessage(FLAG_NAONAO, pStruct));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Overwrites userID on every broadcast, with null when the extra is absent.
				userID = intent.getStringExtra("userID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPeriodicEventHandler.sendMessage(mPeriodicEventHandler.obtainMessage(SHOW_RESULT, "接收到广播"));

		}
	};
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "--------------onStart");
		regRec();
		acquireWakeLock();
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Changes only the local argument before delegating; the returned value comes from the
		// superclass.
		flags = Service.START_STICKY;
		return super.onStartCommand(intent, flags, startId);
	}
	//申请设备电源锁
	private void acquireWakeLock() {
		// The null check keeps repeated onStart calls from stacking extra acquisitions on one
		// lock.
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, TAG);
			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}
	//释放设备电源锁
	private void releaseWakeLock() {
		if (null != mWakeLock) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	// 按时间排序并设置下一个闹钟
	protected void setAlarmManger() {
		// Returns without scheduling anything when the list is empty.
		if(naonaoPushList==null || naonaoPushList.size()<=0) return;
		StringBuffer sb = new StringBuffer("执行判断：闹的时间会在：");
		// Exchange sort into ascending time order: whenever a later entry is earlier than the
		// current minimum, the two swap. For example, "18:05" and "09:30" compare as 1805 > 930,
		// so "09:30" moves to the front.
		for (int i = 0; i < naonaoPushList.size(); i++) {
			String time = naonaoPushList.get(i).time;
			for (int j = i; j < naonaoPushList.size(); j++) {
				String time1 = naonaoPushList.get(j).time;
				if(compareTimeIsNew(time, time1)){
					PushStruct tmp = naonaoPushList.get(j);
					naonaoPushList.set(j,naonaoPushList.get(i));
					naonaoPushList.set(i, tmp);
					time = tmp.time;
				}
			}
		}
		LogUtils.e("排序后===="+naonaoPushList.toString());
		PushStruct data = null;
		// Picks the earliest entry still ahead of the current time today.
		for(int i = 0 ;i<naonaoPushList.size();i++){
			if(checkTimeIsNew(naonaoPushList.get(i).time)){
				data = naonaoPushList.get(i);
				break;
			}
		}
		if(data!=null){
			 setAlarm(0, data);
		}else{
			// Every time has already passed today, so the earliest one is scheduled for tomorrow.
			PushStruct data1 = naonaoPushList.get(0);
			setAlarm(1, data1);
		}
	}

	AlarmManager am = null; // 闹钟服务
	String userID = null; // 用户id
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
	/**
	 * type 0 schedules data.time for today and type 1 for tomorrow; data.time must be "HH:mm", or
	 * the split and parse throw.
	 */
	public void setAlarm(int type,PushStruct data) {
		//行程时间
		String[] timeStr = data.time.split(":");
		Calendar calendar0 = Calendar.getInstance();
		int year = calendar0.get(Calendar.YEAR);
		int month = calendar0.get(Calendar.MONTH)+1;
		int day =calendar0.get(Calendar.DAY_OF_MONTH);
		int hour = Integer.valueOf(timeStr[0]);
		int minute =Integer.valueOf(timeStr[1]);
		// getAfterDate(1) supplies tomorrow's year, month and day, handling month and year
		// roll-over.
		if(type ==1){
			Date date = getAfterDate(1);
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.setTime(date);
			year = tomorrow.get(Calendar.YEAR);
			month = tomorrow.get(Calendar.MONTH)+1;
			day = tomorrow.get(Calendar.DAY_OF_MONTH);
		}
		LogUtils.e(year+"- "+month+" - "+day+" : "+hour+"-"+minute);
		// For example, 2 March at 7:05 builds "2024-3-2 7:5:00"; lenient parsing still reads the
		// unpadded fields. If parsing fails, calendar0 keeps the current moment.
		String timeSet = year+"-"+month+"-"+day+" "+hour+":"+minute+":"+"00";
		try {
			calendar0.setTime(	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeSet));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LogUtils.e("timeSet="+timeSet+",timeStamp="+(calendar0.getTimeInMillis()-System.currentTimeMillis())/1000+"s");
		Intent intent = new Intent(); // 创建Intent对象
		intent.putExtra("data", data);
		intent.setAction("com.brinovio.alarmclock");
		// A fixed request code 0 with FLAG_UPDATE_CURRENT makes each call replace the previously
		// scheduled alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (am == null) {
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		// RTC_WAKEUP fires on wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, calendar0.getTimeInMillis(), sender);
	}
	// 如果当前时间早于闹钟时间 return true;
	public boolean checkTimeIsNew(String time) {
		// Both times become HHmm integers, so 14:07 is 1407 against an alarm of 15:00 as 1500,
		// giving true; equal minutes give false.
		int currtime = Integer.parseInt(sDateFormat.format(new Date(System
				.currentTimeMillis())).replace(":", ""));
		int intime = Integer.parseInt(time.replace(":", ""));
		// 如果当前时间小于闹钟
		if (currtime < intime) {
			return true;
		}
		return false;
	}
	// 如果time0>time1 return true;
	public boolean compareTimeIsNew(String timeStr0,String timeStr1) {
		// Same HHmm conversion; for example, "09:30" becomes 930 and "18:05" becomes 1805.
		int time0 = Integer.parseInt(timeStr0.replace(":", ""));
		int time1 = Integer.parseInt(timeStr1.replace(":", ""));
		if (time0 > time1) {
			return true;
		}
		return false;
	}
	/**
	 * A negative n gives a date n days in the past.
	 */
	public static Date getAfterDate(int n) {//得到n天后
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return c.getTime();
	}
}
