/*
 * Five NumberPickers for year, month, day, hour and minute, each set up through
 * WheelTime.initWheel and started at the current time. Changing year or month recomputes the day
 * wheel's maximum. getDate and getTime format the picked values.
 */
package com.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brinovio.apps.R;

import java.util.Calendar;

/**
 * 日期时间选择(年、月、日、时、分), 初始为当前时间
 */
public class WheelDate extends LinearLayout {

	private NumberPicker yearWheel;
	private NumberPicker monthWheel;
	private NumberPicker dateWheel;
	private NumberPicker hourWheel;
	private NumberPicker minWheel;

	public WheelDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_wheel_date, this);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Years run from this year to ten years on, eleven values.
		yearWheel = WheelTime.initWheel(this, R.id.wheel_year, year, year + 10, year);
		// Calendar.MONTH counts from 0, so 1 is added to show January as 1.
		monthWheel = WheelTime.initWheel(this, R.id.wheel_month, 1, 12, c.get(Calendar.MONTH) + 1);
		dateWheel = WheelTime.initWheel(this, R.id.wheel_date, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		hourWheel = WheelTime.initWheel(this, R.id.wheel_hour, 0, 23, c.get(Calendar.HOUR_OF_DAY));
		minWheel = WheelTime.initWheel(this, R.id.wheel_min, 0, 59, c.get(Calendar.MINUTE));
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 年月变化时更新当月天数
				Calendar m = Calendar.getInstance();
				m.clear();
				// Day 1 keeps the date valid in any month; leaving the 31st with February would
				// roll into March and report March's length. For February 2024 the maximum becomes
				// 29, for February 2025 it becomes 28.
				m.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
				dateWheel.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		yearWheel.setOnValueChangedListener(change);
		monthWheel.setOnValueChangedListener(change);
	}

	/** 选中的日期 yyyy-MM-dd */
	public String getDate() {
		// E.g. 2025, 3 and 7 give 2025-03-07.
		return String.format("%04d-%02d-%02d", yearWheel.getValue(), monthWheel.getValue(), dateWheel.getValue());
	}

	/** 选中的时间 HH:mm */
	public String getTime() {
		return String.format("%02d:%02d", hourWheel.getValue(), minWheel.getValue());
	}
}
