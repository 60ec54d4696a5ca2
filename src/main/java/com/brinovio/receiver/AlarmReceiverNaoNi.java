/*
 * Shows a scheduled push item on screen and keeps one pending alarm set for the soonest upcoming
 * item in a stored push list. A "naoni_start" broadcast carries a PushStruct, which is opened in a
 * video or audio screen, and then the next alarm is picked from the saved list. Other broadcasts,
 * except user-present, fetch the list again for the stored user, save it and then pick the alarm.
 * setAlarmManger parses each item's date and time and keeps the earliest one after now.
 * setAlarmNew registers that item with AlarmManager under request code 0, so each new alarm
 * replaces the one before. A service is started after every broadcast.
 */
package com.brinovio.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;
import com.o.net.NetCallBack;
import com.o.util.DateTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.PushAudioScreenActivity;
import com.brinovio.activity.PushVideoScreenActivity;
import com.brinovio.async.PushNaoNaoListTask;
import com.brinovio.push.PushStruct;
import com.brinovio.util.DataUtils;
import com.brinovio.util.ServiceUtil;
import com.brinovio.util.UserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlarmReceiverNaoNi extends BroadcastReceiver {

	Context mContext;
	/**
	 * Date and time are joined with no separator, so dd and HH sit side by side and the day must
	 * be exactly two digits for parsing to split them.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm");// time 为 HH:mm 或 HH:mm:ss, 读到分钟

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		if (intent != null && "naoni_start".equals(intent.getAction())) {
			try {
				// If the extra is missing, reading ps.url throws, which the catch absorbs, so the
				// alarm below is still rescheduled.
				PushStruct pStruct = (PushStruct) intent.getSerializableExtra("pStruct");
				pushSwitchAction(mContext, pStruct);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rescheduling uses only the saved list, with no network call, so the next item is
			// armed right after this one fires.
			setAlarmManger();
		} else if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			loadPushData();
		}
		ServiceUtil.startSerive(mContext);
	}

	/**
	 * Picks the screen by url suffix: .mp4 or .3gp opens video and .amr opens audio. The check is
	 * case-sensitive, and any other suffix or a null url opens nothing.
	 */
	void pushSwitchAction(Context mContext, PushStruct ps) {
		Bundle b = new Bundle();
		b.putSerializable("pStruct", ps);
		if (ps.url != null && (ps.url.endsWith(".mp4") || ps.url.endsWith(".3gp"))) {
			TranTool.toPushAct(mContext, PushVideoScreenActivity.class, b);
		} else if (ps.url != null && ps.url.endsWith(".amr")) {
			TranTool.toPushAct(mContext, PushAudioScreenActivity.class, b);
		}
	}

	/**
	 * Does nothing unless a user is stored. On success it fills time0 on each item, saves the list
	 * and then schedules from the saved copy.
	 */
	public void loadPushData() {
		if (UserUtil.readUser() != null) {
			PushNaoNaoListTask task = new PushNaoNaoListTask(new NetCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object... obj) {
					if (ObjTool.isNotNull(obj)) {
						ArrayList<PushStruct> list = (ArrayList<PushStruct>) obj[0];
						for (int i = 0; i < list.size(); i++) {
							try {
								// Turns the clock text into a number by dropping the colons, so
								// "08:30" becomes 830. An item whose text fails to parse keeps its
								// old time0.
								int time = Integer.parseInt(list.get(i).time.replace(":", "").toString());
								list.get(i).time0 = time;
							} catch (Exception e) {
							}
						}
						LogUtils.e("loadPushData: back:naonaoPushList:" + list);
						DataUtils.saveNaoNiListBean(list, mContext);
						setAlarmManger();
					}
				}

				@Override
				public void onError(Object... obj) {
					LogUtils.e("loadPushData: onError:");
				}
			});
			// Passes the user id and a string built from the current time to the task.
			task.execute(UserUtil.readUser().id, DateTool.parseTimeStampToString1(System.currentTimeMillis()));
		}
	}

	@SuppressWarnings("unchecked")
	protected void setAlarmManger() {
		List<PushStruct> naonaoPushList = DataUtils.getNaoNiListBean(mContext);
		// With an empty or missing list, any alarm already set is left in place.
		if (naonaoPushList == null || naonaoPushList.size() <= 0) {
			return;
		}

		// Sorts by time0 only, which ignores the date. The order matters just for ties, where the
		// first item in sorted order wins.
		Collections.sort(naonaoPushList, new MyComparator());
		LogUtils.e("排序后1====" + naonaoPushList.toString());

		PushStruct data = null;
		long currtime = System.currentTimeMillis();
		long temptime = Long.MAX_VALUE;
		for (int i = 0; i < naonaoPushList.size(); i++) {
			try {
				String[] alarmTimeStr = naonaoPushList.get(i).date.split("-");
				// Pads a one-digit month or day with a leading zero, so 3 becomes 03, because the
				// adjacent dd and HH fields need fixed widths. The padded date is written back
				// onto the item.
				if (alarmTimeStr[1].length() < 2) {
					alarmTimeStr[1] = "0" + alarmTimeStr[1];
				}

				if (alarmTimeStr[2].length() < 2) {
					alarmTimeStr[2] = "0" + alarmTimeStr[2];
				}

				naonaoPushList.get(i).date = alarmTimeStr[0] + "-" + alarmTimeStr[1] + "-" + alarmTimeStr[2];

				long alarmTime = sDateFormat.parse(naonaoPushList.get(i).date + naonaoPushList.get(i).time).getTime();
				sDateFormat.format(new Date(alarmTime));
				// The item must be strictly later than now and earlier than the best found so far.
				if (currtime < alarmTime && alarmTime < temptime) {
					temptime = alarmTime;
					data = naonaoPushList.get(i);
				}
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		// If no item lies in the future, no new alarm is set.
		if (data != null) {
			setAlarmNew(data);
		}
	}

	/**
	 * @param type
	 *            0:当天；1:次天
	 * @param data
	 */
	public void setAlarm(int type, PushStruct data) {
		// Builds a time from today's date, or tomorrow's when type is 1, using the hour and minute
		// from data.time. The fields are not zero-padded, for example "8:5:00", which
		// SimpleDateFormat still parses because separators split each field.
		String[] timeStr = data.time.split(":");
		Calendar calendar0 = Calendar.getInstance();
		int year = calendar0.get(Calendar.YEAR);
		int month = calendar0.get(Calendar.MONTH) + 1;
		int day = calendar0.get(Calendar.DAY_OF_MONTH);
		int hour = Integer.valueOf(timeStr[0]);
		int minute = Integer.valueOf(timeStr[1]);

		Date date = getAfterDate(1);
		LogUtils.e("nextday==" + (date.getYear() + 1900) + "- " + (date.getMonth() + 1) + " - " + date.getDay() + " : " + hour + "-" + minute);
		if (type == 1) {
			// 明天
			Date date0 = getAfterDate(1);
			year = date0.getYear() + 1900;
			month = date0.getMonth() + 1;
			day = date0.getDate();
		}

		LogUtils.e(year + "- " + month + " - " + day + " : " + hour + "-" + minute);
		String timeSet = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + "00";

		try {
			// If parsing fails, calendar0 still holds the current time, so the alarm is set for
			// now.
			calendar0.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeSet));// 设置指定时间
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LogUtils.e("timeSet=" + timeSet + ",timeStamp=" + (calendar0.getTimeInMillis() - System.currentTimeMillis()) / 1000 + "s");
		Intent intent = new Intent();
		intent.putExtra("pStruct", data);
		intent.setAction("naoni_start");
		// Uses the same request code and action as setAlarmNew, so both methods replace the same
		// pending alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar0.getTimeInMillis(), pendingIntent);
	}

	public void setAlarmNew(PushStruct data) {
		try {
			// Any parse or system failure is caught and leaves the existing alarm unchanged.
			long alarmTime = sDateFormat.parse(data.date + data.time).getTime();
			Intent intent = new Intent();
			intent.putExtra("pStruct", data);
			intent.setAction("naoni_start");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the current moment moved n days ahead, keeping the time of day. Calendar rolls the
	 * month and year as needed.
	 */
	public static Date getAfterDate(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return c.getTime();
	}

	/**
	 * Orders items ascending by time0, the HHmm number, so 830 sorts before 1415.
	 */
	class MyComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			PushStruct u1 = (PushStruct) obj1;
			PushStruct u2 = (PushStruct) obj2;
			return (u1.time0 > u2.time0 ? 1 : (u1.time0 < u2.time0 ? -1 : 0));
		}
	}
}
