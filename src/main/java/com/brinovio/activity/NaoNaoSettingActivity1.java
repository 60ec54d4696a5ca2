/*
 * Lets the user set up a 闹闹 reminder for a recipient and submit it through NaoNaoSetTask. onCreate
 * calls init, which finds the views, wires the listeners, then resolves the recipient. onNewIntent
 * stores the chosen mode and its extras. The period label, through doZqSet, switches between a
 * one-time date wheel and a repeating time wheel with weekday toggles. submit reads zqFlag to
 * decide which wheel and fields go into conMap.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.view.WheelDate;
import com.android.view.WheelTime;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.async.NaoNaoSetTask;
import com.brinovio.common.CommonData;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

/**
 * 设置闹闹
 *
 */
public class NaoNaoSettingActivity1 extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	TextView modeTv;// 闹闹方式
	TextView zqSetTv;// 周期设置
	String[] zq = { "一次", "重复" };
	/**
	 * True means one-time: submit sends the date wheel's time and date. False means repeating:
	 * submit sends the time wheel plus the weekday string. Only doZqSet flips it.
	 */
	boolean zqFlag = true;// 周期设置标识
	WheelDate wheelDate;
	WheelTime wheelTime;
	LinearLayout againCon;
	ToggleButton onceTb;
	ToggleButton monTb;
	ToggleButton tuTb;
	ToggleButton wenTb;
	ToggleButton thrTb;
	ToggleButton friTb;
	ToggleButton sanTb;
	ToggleButton sunTb;

	/**
	 * Index into both CommonData.naoModeArray (the label shown) and CommonData.naoModeArrayValue
	 * (the value sent). It is set only by onNewIntent and defaults to 0.
	 */
	int chosePos = 0;
	/**
	 * attendID, url and type are filled only from onNewIntent extras. Bundle.getString returns
	 * null for an absent key, and null + "" in submit becomes the text "null".
	 */
	String attendID = "";
	String url = "";
	String type = "";// 消息类型
	String fUserID;// 消息发给谁

	/**
	 * Reused on every submit and cleared first, so a "date" key from a one-time attempt cannot
	 * linger into a repeating one, or "week" the other way round.
	 */
	HashMap<String, String> conMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_naonao_setting);
		init();
	}

	@Override
	protected void init() {
		this.mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		modeTv = (TextView) findViewById(R.id.mode_tv);
		zqSetTv = (TextView) findViewById(R.id.zq_set_tv);
		wheelDate = (WheelDate) findViewById(R.id.wheelDate);
		wheelTime = (WheelTime) findViewById(R.id.wheelTime);
		againCon = (LinearLayout) findViewById(R.id.again_con);
		onceTb = (ToggleButton) findViewById(R.id.once_tb);
		monTb = (ToggleButton) findViewById(R.id.mon_tb);
		tuTb = (ToggleButton) findViewById(R.id.tu_tb);
		wenTb = (ToggleButton) findViewById(R.id.wen_tb);
		thrTb = (ToggleButton) findViewById(R.id.thr_tb);
		friTb = (ToggleButton) findViewById(R.id.fri_tb);
		sanTb = (ToggleButton) findViewById(R.id.san_tb);
		sunTb = (ToggleButton) findViewById(R.id.sun_tb);

		onceTb.setOnCheckedChangeListener(this);
		monTb.setOnCheckedChangeListener(this);
		tuTb.setOnCheckedChangeListener(this);
		wenTb.setOnCheckedChangeListener(this);
		thrTb.setOnCheckedChangeListener(this);
		friTb.setOnCheckedChangeListener(this);
		sanTb.setOnCheckedChangeListener(this);
		sunTb.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("设置闹闹");
		header.headRightTv.setText("提交");

		Intent intent = getIntent();
		fUserID = intent.getStringExtra("fUserID");
		// With no "fUserID" extra, the reminder goes to the logged-in user.
		if (!ObjTool.isNotNull(fUserID))
			fUserID = UserUtil.readUser().id;

		modeTv.setOnClickListener(click);
		zqSetTv.setOnClickListener(click);
		header.headRightTv.setOnClickListener(click);
	}

	void submit() {
		conMap.clear();
		conMap.put("toId", fUserID);
		conMap.put("title", "测试闹闹");
		conMap.put("toType", CommonData.naoModeArrayValue[chosePos]);
		conMap.put("type", type + "");
		conMap.put("url", url + "");
		conMap.put("reid", attendID + "");
		// Exactly one of "date" or "week" is sent, never both.
		if (zqFlag) {
			conMap.put("time", wheelDate.getTime());
			conMap.put("date", wheelDate.getDate());
		} else {
			conMap.put("time", wheelTime.getTime());
			conMap.put("week", getWeekStr());
		}

		showProgressDialog();
		// Both callbacks close the progress dialog. On success the code sends a broadcast, toasts
		// obj[0] and finishes. On error it only toasts and stays open, so the user can change the
		// settings and submit again.
		new NaoNaoSetTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					OUtil.sendBroad(mContext);
					AppTool.tsMsg(mContext, obj[0] + "");
					finish();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(UserUtil.readUser().id, conMap);
	}

	void submitOnce() {

	}

	void submitMany() {

	}

	/**
	 * Builds the weekday list in fixed Mon to Sun order and drops the trailing comma. For example,
	 * Monday and Friday checked gives "Mon,Fri,", trimmed to "Mon,Fri". With none checked it
	 * returns "". onceTb is never read here.
	 */
	String getWeekStr() {
		StringBuffer sb = new StringBuffer();
		if (monTb.isChecked()) sb.append("Mon,");
		if (tuTb.isChecked()) sb.append("Tue,");
		if (wenTb.isChecked()) sb.append("Wed,");
		if (thrTb.isChecked()) sb.append("Thu,");
		if (friTb.isChecked()) sb.append("Fri,");
		if (sanTb.isChecked()) sb.append("Sat,");
		if (sunTb.isChecked()) sb.append("Sun,");
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
	}

	/**
	 * Toggles before updating, so each tap swaps the visible wheel. zq[0] "一次" labels one-time and
	 * zq[1] "重复" labels repeating.
	 */
	void doZqSet() {
		zqFlag = !zqFlag;
		if (zqFlag) {
			zqSetTv.setText(zq[0]);
			wheelDate.setVisibility(View.VISIBLE);
			wheelTime.setVisibility(View.GONE);
			againCon.setVisibility(View.GONE);
		} else {
			wheelDate.setVisibility(View.GONE);
			wheelTime.setVisibility(View.VISIBLE);
			againCon.setVisibility(View.VISIBLE);
			zqSetTv.setText(zq[1]);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		if (b != null) {
			// A missing "toTypePos" falls back to position 0.
			chosePos = b.getInt("toTypePos", 0);
			attendID = b.getString("attendID");
			url = b.getString("url");
			type = b.getString("type");
			modeTv.setText(CommonData.naoModeArray[chosePos]);
			System.out.println(chosePos + "----------" + attendID + "------" + type + "-----" + url);

		}
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headRight:
				submit();
				break;
			case R.id.mode_tv:
				TranTool.toAct(mContext, NaonaoModeActivity.class);
				break;
			case R.id.zq_set_tv:
				doZqSet();
				break;
			}
		}
	};

	/**
	 * Keeps "once" exclusive of the weekdays. Checking once unchecks every day, and checking any
	 * day unchecks once. Unchecking changes nothing, so all may end up off. The setChecked(false)
	 * calls fire this listener again with isChecked false, which skips every branch, so there is
	 * no loop.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.once_tb:
			if (isChecked) {
				onceTb.setChecked(isChecked);
				monTb.setChecked(false);
				tuTb.setChecked(false);
				wenTb.setChecked(false);
				thrTb.setChecked(false);
				friTb.setChecked(false);
				sanTb.setChecked(false);
				sunTb.setChecked(false);
			}
			break;
		case R.id.mon_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		case R.id.tu_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		case R.id.wen_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		case R.id.thr_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		case R.id.fri_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		case R.id.san_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		case R.id.sun_tb:
			if (isChecked) {
				onceTb.setChecked(false);
			}
			break;
		}
	}
}
