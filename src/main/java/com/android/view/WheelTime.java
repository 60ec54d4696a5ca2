/*
 * Hour and minute pickers that start at the current time, with an optional WheelListener told
 * through onScrollFinish whenever either wheel changes value. The static initWheel helper, also
 * used by WheelDate, finds a NumberPicker in an already inflated parent, sets its range and value,
 * and shows values padded to two digits.
 */
package com.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brinovio.apps.R;
import com.lee.wheel.widget.WheelListener;

import java.util.Calendar;

/**
 * 时间选择(时、分), 初始为当前时间
 */
public class WheelTime extends LinearLayout {

	private NumberPicker hourWheel;
	private NumberPicker minWheel;
	/**
	 * May stay null; value changes are then not reported.
	 */
	private WheelListener wheelListener;

	public WheelTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_wheel_time, this);
		Calendar c = Calendar.getInstance();
		hourWheel = initWheel(this, R.id.wheel_hour, 0, 23, c.get(Calendar.HOUR_OF_DAY));
		minWheel = initWheel(this, R.id.wheel_min, 0, 59, c.get(Calendar.MINUTE));
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (wheelListener != null) {
					wheelListener.onScrollFinish();
				}
			}
		};
		hourWheel.setOnValueChangedListener(change);
		minWheel.setOnValueChangedListener(change);
	}

	/** 初始化一个两位数显示的滚轮 */
	static NumberPicker initWheel(LinearLayout parent, int id, int min, int max, int value) {
		// The id must name a NumberPicker inside the parent's inflated layout, so callers inflate
		// before calling this.
		NumberPicker wheel = (NumberPicker) parent.findViewById(id);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Pads to at least two digits: 5 shows as 05, while 2025 stays 2025.
				return String.format("%02d", value);
			}
		});
		return wheel;
	}

	public void setWheelListener(WheelListener wheelListener) {
		this.wheelListener = wheelListener;
	}

	/** 选中的时间 HH:mm */
	public String getTime() {
		return String.format("%02d:%02d", hourWheel.getValue(), minWheel.getValue());
	}
}
