/*
 * Lets the user set up an alarm either for a chosen contact or for themselves, then sends it to
 * the server. The contact mode needs a target user and a picked audio or video file, while the
 * self mode picks a voice gender instead. Picking happens in other activities, whose results come
 * back through onActivityResult into contactUser and selectUrl. On submit, the time wheel, the
 * weekday boxes and the stored fields are packed into conMap and passed to NaoNaoSetTask. On
 * success the activity returns RESULT_OK and finishes.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.view.WheelDate;
import com.android.view.WheelTime;
import com.lee.wheel.widget.WheelListener;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.concact.ContactActivity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.apps.R;
import com.brinovio.async.NaoNaoSetTask;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.OUtil;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;
import com.brinovio.view.SelectAvPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NaoNaoSettingActivity extends BaseActivity {
	protected TextView timePreTv;
	private TextView timeTv;
	private TextView tongxunluTv;
	private TextView tv_time_long;
	private LinearLayout linePlay;
	private RadioGroup rgoupNaoShui;
	private RadioGroup rgoupSex;
	//单选框（一闹两闹）
	private RadioButton rbtnNaoNi;
	private RadioButton rbtnNaoWo;
	//选闹铃 ui
	private ImageView img_audio;
	private View layout_select_audio;
	private View tv_select_audio;
	private CheckBox cBox0;
	private CheckBox cBox1;
	private CheckBox cBox2;
	private CheckBox cBox3;
	private CheckBox cBox4;
	private CheckBox cBox5;
	private CheckBox cBox6;
	private CheckBox cBox7;
	
	private RadioButton rBtnMan;

	TextView zqSetTv;
	String[] zq = new String[] { "一次", "重复" };
	boolean zqFlag = true;
	int chosePos = 0;
	String attendID = "";
	String url = "";
	String type = "video";
	String desc = "";
	private TextView naoZhouqiTv;
	/**
	 * True for the contact mode ("naoni") and false for the self mode; the radio group listener
	 * flips it, and submit and the submit button branch on it.
	 */
	private boolean isNaoni = true;
	//闹你，选择闹铃弹出窗口
	private SelectAvPopupWindow popwindow;
	private PopupWindowAudioPlay choosePopWin;
	private String selectUrl;
	/**
	 * Request parameters for NaoNaoSetTask; submit clears it first so that "date" and "week" from
	 * earlier attempts never appear together.
	 */
	HashMap<String, String> conMap = new HashMap();
	/**
	 * Voice gender for the self mode; submit overwrites it with "myVideo"/"myaudio" in contact
	 * mode, or recomputes it from rBtnMan in self mode.
	 */
	private String toType = "strman";// 男女
	private StringBuffer showSb;
	private User contactUser;
	SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
	LinearLayout againCon;
	WheelDate wheelDate;
	WheelTime wheelTime;
	private String myId;
	private String audioPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_naonao_setting);
		//传入哪个组件发起闹
		User fUser = (User)getIntent().getSerializableExtra("user");
		
		// A passed-in user becomes the alarm target only when it differs from the current user;
		// passing the user themself leaves contactUser null, so the contact picker must be used
		// before submitting.
		myId = UserUtil.readUser().id;
		//闹铃人与选中人是否为同一个
		if(ObjTool.isNotNull(fUser)&&!myId.equals(fUser.id)){
			this.contactUser = fUser;
		}
		mContext = this;
		initTitle();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs after onActivityResult, so a file picked in another screen shows the play row
		// once this screen returns.
		if (!StringUtil.isNullOrEmpty(selectUrl)) {
			linePlay.setVisibility(View.VISIBLE);
		}else{
			linePlay.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		linePlay =  (LinearLayout) findViewById(R.id.line_play);
		timeTv = (TextView) findViewById(R.id.tv_time);
		timePreTv = (TextView) findViewById(R.id.tv_time_pre);
		wheelTime = (WheelTime) findViewById(R.id.wheelTime);
		wheelTime.setWheelListener(new WheelListener() {
			@Override
			public void onScrollFinish() {
				// Times are compared as HHmm integers: at 14:30 now, a pick of 09:15 gives 1430 >=
				// 915 and shows "明天" (tomorrow); a pick equal to the current minute also counts as
				// tomorrow.
				int nowTime = Integer.parseInt(sDateFormat.format(new Date(System.currentTimeMillis())).replace(":", "").toString());
				String hintStr = wheelTime.getTime();
				int chosenTime = Integer.parseInt(hintStr.replace(":", "").toString());
				if (nowTime >= chosenTime) {
					timePreTv.setText("明天");
				} else {
					timePreTv.setText("今天");
				}
				timePreTv.setVisibility(View.VISIBLE);
				timeTv.setVisibility(View.VISIBLE);
				timeTv.setText(hintStr);
			}
		});
		tongxunluTv = (TextView) findViewById(R.id.tv_tongxunlu);
		rgoupNaoShui = (RadioGroup) findViewById(R.id.rgoup1);
		rbtnNaoNi = (RadioButton) findViewById(R.id.naoni);
		rbtnNaoWo = (RadioButton) findViewById(R.id.naowo);
		rgoupSex = (RadioGroup) findViewById(R.id.rgoup2);
		layout_select_audio = findViewById(R.id.layout_select_audio);
		tv_select_audio = findViewById(R.id.tv_select_audio);
		img_audio = (ImageView) findViewById(R.id.img_audio);
		tv_time_long = (TextView) findViewById(R.id.tv_time_long);
		//选择一铃
		tv_select_audio.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("isChoose", 1);
				intent.setClass(getApplicationContext(), VideoBitterMainActivity.class);
				// Request code 100 is handled in onActivityResult, which reads the chosen path
				// from the returned extras.
				NaoNaoSettingActivity.this.startActivityForResult(intent, 100);
			}
		});
		//选择闹铃人
		tongxunluTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("from", "naoni");
				intent.setClass(getApplicationContext(), ContactActivity.class);
				// Request code 1 returns the selected contact in the "user" extra.
				NaoNaoSettingActivity.this.startActivityForResult(intent, 1);
			}
		});

		rBtnMan = (RadioButton) findViewById(R.id.rbtn_man);
		rgoupNaoShui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Contact mode shows the file picker and contact field and hides the gender group;
				// the larger text size marks the active tab.
				case R.id.naoni:
					isNaoni = true;
					layout_select_audio.setVisibility(View.VISIBLE);
					rbtnNaoNi.setTextSize(19);
					rbtnNaoWo.setTextSize(15);
					tongxunluTv.setVisibility(View.VISIBLE);
					rgoupSex.setVisibility(View.GONE);
					break;
				case R.id.naowo:
					isNaoni = false;
					rbtnNaoNi.setTextSize(15);
					rbtnNaoWo.setTextSize(19);
					layout_select_audio.setVisibility(View.GONE);
					tongxunluTv.setVisibility(View.GONE);
					rgoupSex.setVisibility(View.VISIBLE);
					break;
				}
			}
		});


		// Sets toType on change, though submit recomputes the gender from rBtnMan in self mode
		// anyway.
		rgoupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_man:
					toType = "strman";
					break;
				case R.id.rbtn_woman:
					toType = "strwo";
					break;
				}
			}
		});

		/* 多选框开始 */
		naoZhouqiTv = (TextView) findViewById(R.id.tv_naozhouqi);
		cBox0 = (CheckBox) findViewById(R.id.add_date_0);
		cBox1 = (CheckBox) findViewById(R.id.add_date_1);
		cBox2 = (CheckBox) findViewById(R.id.add_date_2);
		cBox3 = (CheckBox) findViewById(R.id.add_date_3);
		cBox4 = (CheckBox) findViewById(R.id.add_date_4);
		cBox5 = (CheckBox) findViewById(R.id.add_date_5);
		cBox6 = (CheckBox) findViewById(R.id.add_date_6);
		cBox7 = (CheckBox) findViewById(R.id.add_date_7);
		// All eight boxes share one listener, which keeps "once" (cBox0) and the weekday boxes
		// mutually exclusive.
		cBox0.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox1.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox2.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox3.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox4.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox5.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox6.setOnCheckedChangeListener(zhouqiCheckListener);
		cBox7.setOnCheckedChangeListener(zhouqiCheckListener);

		/* 多选框结束 */
		//播放选择闹音
		linePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtil.isNullOrEmpty(selectUrl)) {
					Toast.makeText(getApplicationContext(), "请先选择文件", Toast.LENGTH_SHORT).show();
				} else if (selectUrl.endsWith(".amr")) {
					showChosPop(FileSavePathHelper.getAudioSavePath() + selectUrl.substring(selectUrl.lastIndexOf("/") + 1), selectUrl, "");
				} else if (selectUrl.endsWith(".mp4")) {
					UserVAudio userVAudio = new UserVAudio();
					userVAudio.videoUrl= selectUrl;
					Bundle b = new Bundle();
					b.putSerializable("uvData", userVAudio);
					// The player gets the target contact as the owning user, or the current user
					// when no contact is chosen yet.
					if (contactUser == null) {
						b.putSerializable("fUser", UserUtil.readUser());
					} else {
						b.putSerializable("fUser", contactUser);
					}
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), VideoPlayerUserActivity.class);
					intent.putExtras(b);
					NaoNaoSettingActivity.this.startActivity(intent);
				}
			}
		});
		Button submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Contact mode needs both a target and a selected file before submitting; self
				// mode has no file, so it submits right away.
				if (isNaoni){//闹你的情况
					if (contactUser == null) {
						Toast.makeText(getApplicationContext(), "请先选择要闹的人", Toast.LENGTH_SHORT).show();
						return;
					}
					if (ObjTool.isNotNull(selectUrl)){
						submit();
					} else {
						Toast.makeText(getApplicationContext(), "请先选择闹的视频或音频", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {//闹我的情况
					submit();
				}
			}
		});
	}

	
	private void showPup(){
		// The popup's two items lead to recording a video (request 100) or an audio clip (request
		// 50), handled by itemsOnClick.
		popwindow = new SelectAvPopupWindow(NaoNaoSettingActivity.this, itemsOnClick);
		popwindow.showAtLocation((View) findViewById(R.id.title_center), Gravity.CENTER, 0, 0);
	}
	private void showChosPop(String localPath, String url, String desc){
		if(contactUser == null){
			choosePopWin = new PopupWindowAudioPlay(NaoNaoSettingActivity.this, localPath, url, desc, UserUtil.readUser());
		} else {
			choosePopWin = new PopupWindowAudioPlay(NaoNaoSettingActivity.this, localPath, url, desc, contactUser);
		}
		choosePopWin.showAtLocation((View) findViewById(R.id.tv_time),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any branch, so it closes even for ids that match no
			// case.
			popwindow.dismiss();
			switch (v.getId()) {
			//录制
				case R.id.tv_add_audio://视频
					Intent intent = new Intent(NaoNaoSettingActivity.this, CreateVideoActivity.class) ;
					startActivityForResult(intent, 100) ;
					break;
				case R.id.tv_add_vedio://音频
					Intent intent2 = new Intent(NaoNaoSettingActivity.this, CreateAudioActivity.class) ;
					startActivityForResult(intent2, 50) ;
					break;
			}
		}
	};
	private void initTitle() {
		ImageView titleLeftImg = (ImageView) findViewById(R.id.title_left);
		titleLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView titleRightImg = (ImageView) findViewById(R.id.title_right_home);
		titleRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.title_center);
		tv.setText("添加闹");
	}
	/**
	 * 设置参数
	 */
	void submit() {
		//保存信息
		conMap.clear();
		String id = myId;
		if(isNaoni){
			// Contact mode requires contactUser to be non-null here; the submit button checks this
			// before calling. The file type decides toType: ".mp4"/".3gp" send "myVideo", anything
			// else "myaudio".
			id = contactUser.id;

			if (selectUrl.endsWith(".mp4") || selectUrl.endsWith(".3gp")) {
				toType = "myVideo";
			} else {
				toType = "myaudio";
			}
		} else {
			toType = rBtnMan.isChecked()?"strman":"strwo";
		}

		conMap.put("toId", id + "");
		conMap.put("title", desc);
		conMap.put("toType", toType);
		conMap.put("type", type + "");
		Log.i("xmq", type + "aaaaaaaaaaaaaa");
		conMap.put("url", selectUrl + "");

		// The self mode has no media, so these keys are overwritten with fixed values after the
		// generic puts.
		if(!isNaoni){
			conMap.put("title", "abc");
			conMap.put("type", "");
			conMap.put("url", "");
		}
		// attendID and type can be set by onNewIntent; type is also set by onActivityResult from
		// the picked file's extension.
		conMap.put("reid", attendID + "");
		// The wheel's time gains seconds: "07:30" is sent as "07:30:00".
		String time = wheelTime.getTime() + ":00";
		conMap.put("time", time);
		// A one-time alarm sends a concrete "date". The string comparison uses the same >= rule as
		// onScrollFinish, so with both times as HH:mm the date matches the today/tomorrow label.
		// Repeating alarms send "week" instead, for example "Mon,Wed".
		if (cBox0.isChecked() || StringUtil.isNullOrEmpty(getWeekStr())) {// 没选星期几也是"只一次"
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar day = Calendar.getInstance();
			if (sDateFormat.format(day.getTime()).compareTo(wheelTime.getTime()) >= 0) {// 时间已过(显示"明天"), 闹明天
				day.add(Calendar.DATE, 1);
			}
			String datestr = sdf.format(day.getTime());
			conMap.put("date", datestr);
		} else {
			conMap.put("week", getWeekStr());
		}
		showProgressDialog();
		// The task runs with the current user's id and the parameter map; both callbacks close the
		// progress dialog first and show obj[0] as the message when a result is present.
		new NaoNaoSetTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					/**发送广播*/
					OUtil.sendBroad(mContext);
					AppTool.tsMsg(mContext, obj[0]+"");
					Intent intent = new Intent(NaoNaoSettingActivity.this, NaoNiActivity.class);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
			
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, obj[0]+"");
				}
			}
		}).execute(UserUtil.readUser().id,conMap) ;
	}

	void submitOnce() {

	}

	void submitMany() {

	}

	/**
	 * 获取重复时间
	 */
	String getWeekStr() {
		// Builds two parallel strings, Monday to Sunday, from cBox1 to cBox7: the returned server
		// list and the display text in showSb. With Tue and Sun checked it returns "Tue,Sun" and
		// showSb holds "二 日 ". With none checked it returns "".
		StringBuffer sb = new StringBuffer();
		// showSb is replaced on every call, so the checkbox listener has to call this method
		// before reading showSb.
		showSb = new StringBuffer();
		if (cBox1.isChecked()) {
			sb.append("Mon,");
			showSb.append("一 ");
		}
		if (cBox2.isChecked()) {
			sb.append("Tue,");
			showSb.append("二 ");
		}
		if (cBox3.isChecked()) {
			sb.append("Wed,");
			showSb.append("三 ");
		}
		if (cBox4.isChecked()) {
			sb.append("Thu,");
			showSb.append("四 ");
		}
		if (cBox5.isChecked()) {
			sb.append("Fri,");
			showSb.append("五 ");
		}
		if (cBox6.isChecked()) {
			sb.append("Sat,");
			showSb.append("六 ");
		}
		if (cBox7.isChecked()) {
			sb.append("Sun,");
			showSb.append("日 ");
		}
		// Drops the trailing comma left by the last appended day.
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb
				.toString();
	}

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
	 * setChecked calls inside this listener fire it again for the changed box. Checking "once"
	 * unchecks every weekday; each of those calls re-enters the default branch, which re-checks
	 * cBox0, already checked, so nothing more changes. Checking a weekday unchecks cBox0, and the
	 * re-entered add_date_0 case does nothing because cBox0 is now unchecked. Unchecking the last
	 * weekday checks cBox0 again, so one of the two choices always stays selected.
	 */
	CompoundButton.OnCheckedChangeListener zhouqiCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.add_date_0:
				if (cBox0.isChecked()) {
					cBox1.setChecked(false);
					cBox2.setChecked(false);
					cBox3.setChecked(false);
					cBox4.setChecked(false);
					cBox5.setChecked(false);
					cBox6.setChecked(false);
					cBox7.setChecked(false);
				}
				break;
			default:
				if (cBox1.isChecked() || cBox2.isChecked() || cBox3.isChecked()
						|| cBox4.isChecked() || cBox5.isChecked()
						|| cBox6.isChecked() || cBox7.isChecked()) {
					cBox0.setChecked(false);
				} else {
					cBox0.setChecked(true);
				}
				break;
			}
			// Refreshes the summary label: "只一次" (once only) when no weekday is set, otherwise the
			// Chinese day names from showSb.
			String result = getWeekStr();
			if (StringUtil.isNullOrEmpty(result)) {
				result = "只一次";
			} else {
				result = showSb.toString();
			}
			naoZhouqiTv.setText(result);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		if (b != null) {
			// These extras feed submit: attendID becomes "reid" and type becomes "type". The
			// stored type is replaced again if a file is picked later.
			chosePos = b.getInt("toTypePos", 0);
			attendID = b.getString("attendID");
			url = b.getString("url");
			type = b.getString("type");
			System.out.println(chosePos + "----------" + attendID + "------"
					+ type + "-----" + url);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100) {
			if (data != null) {
				// A picked file comes in "videotv_select_audioPath", a recorded video in
				// "videoPath"; the second is read only when the first is absent.
				selectUrl = data.getStringExtra("videotv_select_audioPath");
				if (selectUrl == null) {// 录制的视频 (CreateVideoActivity) 放在 videoPath
					selectUrl = data.getStringExtra("videoPath");
				}
				if (!StringUtil.isNullOrEmpty(selectUrl)) {
					linePlay.setVisibility(View.VISIBLE);
					// The extension picks both the play icon and the "type" sent by submit:
					// ".mp4"/".3gp" mean video, every other extension audio.
					if (selectUrl.endsWith(".mp4") || selectUrl.endsWith(".3gp")) {
						img_audio.setImageResource(R.drawable.naoli_cellvideoplaybutton);
						type = "video";
					} else {
						img_audio.setImageResource(R.drawable.naoli_cellvobplaybutton);
						type = "audio";
					}
					desc = data.getStringExtra("desc");
				}else{
					linePlay.setVisibility(View.GONE);
				}
			}
		} else if(requestCode == 1){
			if (data != null) {
				contactUser = (User) data.getExtras().get("user");
				Log.i("test", "返回的用户=" + contactUser.id);
			}
		} else if(requestCode == 50) {
			if (data != null) {
				// A recorded audio clip only sets selectUrl; type, desc and the icon keep their
				// earlier values, and onResume shows the play row.
				selectUrl = data.getStringExtra("audioPath");
			}
		}
		Log.i("test", "返回的地址==" + selectUrl);
	}
}
