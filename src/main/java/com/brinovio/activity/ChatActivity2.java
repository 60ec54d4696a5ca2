/*
 * Runs a one-to-one chat screen between the signed-in user, read with UserUtil.readUser(), and a
 * partner passed in the intent. The conversation lives in msgStructList, and every batch of
 * messages is drawn through fillListPane. Messages arrive from a handler poll loop that runs while
 * the screen is resumed, from pull-down and pull-up refreshes, and from sends. The status field
 * keeps polling and refreshes from starting while another load or send is marked active. Text is
 * sent directly, images first go through an upload task, and voice is recorded with a
 * press-and-release gesture in onTouchEvent, uploaded with a progress dialog, then sent as a
 * "voice" message.
 */
package com.brinovio.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DateTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.down.VoiceChatSaveThread;
import com.brinovio.adapter.ChatMsgViewAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ChatMsgAddTask;
import com.brinovio.async.ChatMsgListDBTask;
import com.brinovio.async.ChatMsgListNetTask;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserInfoTask;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.ChatMsgStructComparator;
import com.brinovio.model.User;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.SoundMeterChat;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.util.upload.UFileUtilNew;
import com.brinovio.util.upload.UpCallback;
import com.brinovio.view.NaoNiDialog;
import com.brinovio.view.PopupWindowSelectPic;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on AbstractPhotoActivity, whose takePhoto and pickPhoto calls hand the chosen picture
 * back through donePhoto, and listens for its own clicks and list long-presses.
 */
public class ChatActivity2 extends AbstractPhotoActivity implements
	OnClickListener, OnItemLongClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private EditText mEditTextContent;
	private Button mBtnSend;
	private Button mBtnPic;
	/**
	 * Log tag used by loadMsgListDataDB.
	 */
	String tag = "ChatActivity";
	private LinearLayout del_re;
	private ImageView chatting_mode_btn;// 文本和语音转换
	private ImageView volume;
	private RelativeLayout mBottom;
	private TextView mBtnRcd;
	private View rcChat_popup;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_tooshort;

	private ImageView img1;
	private ImageView sc_img1;
	/**
	 * Wall-clock milliseconds at press and at release; their difference decides whether a
	 * recording is too short, and startVoiceT also names the file.
	 */
	private long startVoiceT, endVoiceT;
	private ChatMsgViewAdapter mAdapter;
	private SoundMeterChat mSensor;
	/**
	 * Bare file name "<startVoiceT>.amr", joined to ChatHelper.getVoiceSavePath() both to delete a
	 * cancelled recording and to upload a finished one.
	 */
	private String voiceName;

	/**
	 * The conversation itself; the adapter is built on this same list, so any change followed by
	 * notifyDataSetChanged shows up on screen.
	 */
	private List<ChatMsgStruct> msgStructList = new ArrayList<ChatMsgStruct>();
	/**
	 * True while the 500 ms "too short" hint is showing, so the 300 ms switch from the loading
	 * hint to the recording hint, posted at press, does nothing.
	 */
	private boolean isShosrt = false;
	/**
	 * True while the record button replaces the text bar; onTouchEvent only tracks recording
	 * gestures when it is set.
	 */
	private boolean btn_vocie = false;

	/**
	 * Chat partner taken from the intent extra "user"; its id is the second argument of every chat
	 * task.
	 */
	User fiUser;

	/**
	 * Signed-in user; its id is the first argument of every chat task, and its thumb is the
	 * own-side avatar in the adapter.
	 */
	User uiUser;
	/**
	 * Recording gesture state: 1 means idle and 2 means recording. A press only starts a recording
	 * at 1 and a release only finishes one at 2, which pairs each press with a single release.
	 */
	private int flag = 1;
	/**
	 * Runs the recording UI timers and amplitude polling, kept apart from handler so stop() can
	 * remove them without touching the message poll.
	 */
	private Handler mHandler = new Handler();
	private final int GOT_MSG = 999;
	/**
	 * 4000 ms before the next poll message that handleMessage queues.
	 */
	private final int TIME_INTERAL = 4 * 1000;
	/**
	 * 300 ms between amplitude samples while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Each GOT_MSG runs a network load and queues the next one 4 s later. loadMsgListDataNet first
	 * clears any pending GOT_MSG, and a load that finishes re-queues it through startNetMsg at 2
	 * s, so only the latest queued message survives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOT_MSG:
				loadMsgListDataNet();
				handler.sendEmptyMessageDelayed(GOT_MSG, TIME_INTERAL);
				break;

			}

		}
	};
	/**
	 * Stops recording when run; stop() removes it from mHandler together with mPollTask.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the recorder amplitude, updates the volume icon and re-posts itself every 300 ms until
	 * stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * NORMAL means idle, UP and DOWN mean a pull refresh is running, LOAD means a poll or first
	 * load is running, and SEND means an image send is in flight.
	 */
	public enum Status {
		NORMAL, UP, DOWN, LOAD, SEND
	}

	/**
	 * Polling and both pull listeners only start work when this is NORMAL. Every network callback
	 * sets it back to NORMAL.
	 */
	public Status status = Status.NORMAL;
	/** 页面在前台时才轮询 */
	private boolean resumed;

	/**
	 * Full partner profile from UserInfoTask; it stays null until that task succeeds, which
	 * turnToUserInfo checks.
	 */
	private User fUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat2);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	@Override
	void init() {
		// Order matters: fiUser and uiUser must be set before loadUserData reads fiUser.id, and
		// findViews must run before initPaneData wires listeners onto the views it finds.
		mContext = this;
		fiUser = (User) getIntent().getSerializableExtra("user");
		uiUser = UserUtil.readUser();
		loadUserData();
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		// Mode.BOTH enables both pull directions; MyOnRefreshListener2 turns them into DOWN and UP
		// loads.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
			pullToRefreshListView));
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnPic = (Button) findViewById(R.id.btn_img);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);

		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		// The recorder and meter used by start, stop and mPollTask.
		mSensor = new SoundMeterChat();
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		// Swaps the picture button for the send button as soon as the input holds any text, and
		// swaps back when it is emptied.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				if (StringUtil.isNullOrEmpty(s)) {
					mBtnPic.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.GONE);
				} else {
					mBtnPic.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void initPaneData() {
		mBtnSend.setOnClickListener(this);
		mBtnPic.setOnClickListener(this);
		header.headLeftTv.setText("返回");
		// Falls back to the masked mobile number from StringTool.mobileEncry when the partner has
		// no nickname.
		if (ObjTool.isNotNull(fiUser.nickName)) {
			header.headTitleTv.setText(fiUser.nickName);
		} else {
			header.headTitleTv.setText(StringTool.mobileEncry(fiUser.mobile));
		}
		header.headLeftTv.setTextColor(Color.BLACK);
		header.headTitleTv.setTextColor(Color.BLACK);
		header.headRightTv.setTextColor(Color.BLACK);
		header.headLeftTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		header.headRightTv.setText("查看");
		header.headRightTv.setVisibility(View.VISIBLE);
		header.headRightTv.setOnClickListener(this);

		// Toggles between the record button and the text bar, flipping btn_vocie and the mode icon
		// together.
		chatting_mode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mBottom.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_msg_btn);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_voice_btn);
					btn_vocie = true;
				}

			}
		});

		// Returning false leaves the touch unconsumed, so the button's own default handling still
		// runs.
		mBtnRcd.setOnTouchListener(new OnTouchListener() {
			// 录音 按钮的触摸事件
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				return false;
			}
		});
		// Creates the audio upload dialog now so the upload callbacks can show and update it
		// later.
		initProgressDlg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headRight:// 查看用户详情
				turnToUserInfo();
				break;

			case R.id.btn_img:// 发送图片

				showChosPop();
				break;
			case R.id.btn_send:

				// The typed text is handed to sendDataToServer, which only sends when
				// ObjTool.isNotNull accepts it.
				String content = mEditTextContent.getText().toString();
				sendDataToServer(content, "text");
			default:
				break;
		}
	}

	/**
	 * Fetches the partner's profile by fiUser.id behind a progress dialog; on success it is stored
	 * in fUser for the "查看" button, and on error it is only logged.
	 */
	private void loadUserData() {
		showProgressDialog("刷新用户信息");
		new UserInfoTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					dismissProgressDialog();
					fUser = (User) obj[0];
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					Log.e("ChatActivity2", "" + obj[0]);
				}
			}
		}).execute(fiUser.id);
	}

	private void turnToUserInfo() {
		// Shows the profile dialog once loadUserData has filled fUser; otherwise it shows a toast.
		if (fUser != null) {
			new NaoNiDialog(ChatActivity2.this, fUser).show();
		} else {
			Toast.makeText(getApplicationContext(), "未获取到用户信息",
				Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded, so month index 2 and
	 * minute 7 come out as "3" and "7".
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1); // 月份
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day + " "
			+ hour + ":" + mins);

		return sbBuffer.toString();
	}

	/**
	 * Gets touches that no view consumed. While in voice mode, a press at or past the record
	 * button's top-left corner starts recording. A release inside del_re cancels and deletes the
	 * file, and any other release stops recording and uploads the file unless it lasted under one
	 * second.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing is recorded without external storage, and returning false here skips all gesture
		// handling.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(ChatActivity2.this, "No SDCard",
				Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie) {
			// Window coordinates of the record button and the cancel area, compared with the event
			// position below.
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatActivity2.this, "No SDCard",
						Toast.LENGTH_LONG).show();
					return false;
				}
				System.out.println("2");
				// Only the top-left corner is tested, so any press below and to the right of it
				// starts recording.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					System.out.println("3");
					startVoiceT = System.currentTimeMillis();
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);

					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint gives way to the recording hint, unless the
					// too-short hint has taken over meanwhile.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading
									.setVisibility(View.GONE);
								voice_rcd_hint_rcding
									.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					// For a startVoiceT of 12345 the file is "12345.amr".
					voiceName = startVoiceT + ".amr";
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成
				System.out.println("4");
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// A release inside del_re's bounds cancels the recording: it is stopped, flag
				// returns to 1 and the partial file is deleted.
				if (event.getY() >= del_Y
					&& event.getY() <= del_Y + del_re.getHeight()
					&& event.getX() >= del_x
					&& event.getX() <= del_x + del_re.getWidth()) {
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(ChatHelper.getVoiceSavePath()
						+ voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Integer division truncates: 900 ms gives 0 and shows the too-short hint,
					// while 1500 ms gives 1 and is uploaded.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								voice_rcd_hint_tooshort
									.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						// Returns before the cancel-area update below; the popup is hidden 500 ms
						// later by the posted runnable.
						return false;
					}

					rcChat_popup.setVisibility(View.GONE);
					uploadVoice(ChatHelper.getVoiceSavePath() + voiceName);
				}
			}

			// Runs for every action in voice mode, moves included: above the button's top edge the
			// cancel area replaces img1, and it is highlighted and animated while the finger is
			// inside it.
			if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
				System.out.println("5");
				Animation mLitteAnimation = AnimationUtils
					.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
					R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y
					&& event.getY() <= del_Y + del_re.getHeight()
					&& event.getX() >= del_x
					&& event.getX() <= del_x + del_re.getWidth()) {
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {

				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts recording to the given name and schedules the first amplitude poll.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// The callbacks are removed before the sensor stops, so no queued poll reads it
		// afterwards; the icon is reset to its lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	private void updateDisplay(double signalEMA) {

		// Truncates the amplitude and maps each pair of values to one icon: 5.8 becomes 5 and
		// shows amp3, while 12 or more, or any negative value, falls to amp7.
		switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);

				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}

	// 上传到服务器 音频
	private void uploadVoice(String path) {
		// Only starts the upload; the message itself is sent later from callBack.doCompleted once
		// the server returns the file's "src".
		System.out.println("uploadVoice----->" + path);
		uploadFileAudio(path);
	}

	// 下载音频 根据content
	private void downVoice(ChatMsgStruct data) {
		// Starts a VoiceChatSaveThread for any message whose text contains ".amr" or ".AMR"; other
		// messages are left alone.
		if (ObjTool.isNotNull(data.text)
			&& (data.text.contains(".amr") || data.text.contains(".AMR"))) {
			new VoiceChatSaveThread(data.text).start();
		}

	}

	@Override
	protected void onPause() {
		// resumed is cleared first, so a network callback that finishes after pausing cannot
		// re-queue polling through startNetMsg.
		resumed = false;
		stopNetMsg();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Starts polling at once instead of waiting a full interval.
		resumed = true;
		handler.sendEmptyMessage(GOT_MSG);
		super.onResume();
	}

	private void startNetMsg() {
		// Removing first keeps at most one GOT_MSG pending; the next poll comes 2 s later, and
		// only while resumed.
		handler.removeMessages(GOT_MSG);
		if (resumed) {
			handler.sendEmptyMessageDelayed(GOT_MSG, 2 * 1000);
		}
	}

	private void stopNetMsg() {
		handler.removeMessages(GOT_MSG);
	}

	// 编辑文本发送到服务器 文本和音频
	private void sendDataToServer(final String content, final String type) {
		System.out.println("----sendDataToServer---"
			+ System.currentTimeMillis());
		// While the request runs, the send button's listener is removed to block repeat sends, and
		// both callbacks restore it. On success the returned message gets the local time in
		// timeLong, is appended and shown scrolled to the end, and the input is cleared. On error
		// the content is put back in the input. Task arguments are sender id, partner id, type and
		// content.
		if (ObjTool.isNotNull(content)) {
			showProgressDialog("发送中...");
			mBtnSend.setOnClickListener(null);
			stopNetMsg();
			status = Status.SEND;
			new ChatMsgAddTask(new NetCallBack() {

				@Override
				public void onSuccess(Object... obj) {
					mBtnSend.setOnClickListener(ChatActivity2.this);
					if (ObjTool.isNotNull(obj)) {
						ChatMsgStruct data = (ChatMsgStruct) obj[0];
						data.timeLong = System.currentTimeMillis();
						// 有音频 就下载音频
						downVoice(data);
						msgStructList.add(data);
						fillListPane(msgStructList.size() - 1);
						mEditTextContent.setText("");
					}
					dismissProgressDialog();
					startNetMsg();
					status = Status.NORMAL;
				}

				@Override
				public void onError(Object... obj) {
					dismissProgressDialog();
					mBtnSend.setOnClickListener(ChatActivity2.this);
					mEditTextContent.setText(content);
					if (ObjTool.isNotNull(obj)) {
						Log.e("ChatActivity2", "" + obj[0]);
					}
					startNetMsg();
					status = Status.NORMAL;
				}
			}).execute(uiUser.id, fiUser.id, type, content);
		}
	}

	// 上下拉 刷新 列表
	private void loadMsgListUpOrDown(Status flag) {
		// Loads a page of up to 10 messages. UP passes the last message's time as the fifth task
		// argument, and DOWN passes the first message's time as the fourth.
		stopNetMsg();
		String time;
		// 上拉 获取上面数据,下拉 获取下面数据
		if (ObjTool.isNotNull(msgStructList) && flag == Status.UP) {// 上拉
			time = msgStructList.get(msgStructList.size() - 1).time;
			System.out.println("loadMsgListUpOrDown---down----time:" + time);
			new ChatMsgListNetTask(new NetCallBack() {

				@Override
				public void onSuccess(Object... obj) {
					pullToRefreshListView.onRefreshComplete();
					if (ObjTool.isNotNull(obj)) {
						ArrayList<ChatMsgStruct> dataList = (ArrayList<ChatMsgStruct>) obj[0];
						if (ObjTool.isNotNull(dataList)) {
							// Every fetched message that names an .amr file starts its download
							// before the batch is merged.
							for (int i = dataList.size() - 1; i >= 0; i--) {
								ChatMsgStruct data2 = dataList.get(i);
								downVoice(data2);
							}
							// The batch is merged and sorted; fillListPane then drops any entry
							// whose id is already present.
							msgStructList.addAll(dataList);
							Collections.sort(msgStructList,
								new ChatMsgStructComparator());
							fillListPane(msgStructList.size() - 1);
						}
					}
					status = Status.NORMAL;
					startNetMsg();
				}

				@Override
				public void onError(Object... obj) {
					pullToRefreshListView.onRefreshComplete();
					if (ObjTool.isNotNull(obj)) {
						Log.e("ChatActivity2", "" + obj[0]);
					}
					status = Status.NORMAL;
					startNetMsg();
				}
			}).execute(uiUser.id, fiUser.id, 10, "", time);
		} else if (ObjTool.isNotNull(msgStructList) && flag == Status.DOWN) {
			time = msgStructList.get(0).time;
			System.out.println("loadMsgListUpOrDown----up---time:" + time);
			new ChatMsgListNetTask(new NetCallBack() {

				@Override
				public void onSuccess(Object... obj) {
					pullToRefreshListView.onRefreshComplete();
					pullToRefreshListView.setMode(Mode.BOTH);

					if (ObjTool.isNotNull(obj)) {
						ArrayList<ChatMsgStruct> dataList = (ArrayList<ChatMsgStruct>) obj[0];
						if (ObjTool.isNotNull(dataList)) {
							for (int i = dataList.size() - 1; i >= 0; i--) {
								ChatMsgStruct data2 = dataList.get(i);
								downVoice(data2);
							}
							msgStructList.addAll(dataList);
							Collections.sort(msgStructList,
								new ChatMsgStructComparator());
							// Selects index 10, near the edge of the page of up to 10 just merged,
							// instead of jumping to the end.
							fillListPane(10);
						}
					}
					status = Status.NORMAL;
					startNetMsg();
				}

				@Override
				public void onError(Object... obj) {
					pullToRefreshListView.onRefreshComplete();
					pullToRefreshListView.setMode(Mode.BOTH);
					if (ObjTool.isNotNull(obj)) {
						Log.e("ChatActivity2", "" + obj[0]);
					}
					status = Status.NORMAL;
					startNetMsg();
				}
			}).execute(uiUser.id, fiUser.id, 10, time, "");
		} else {
			// 还没有消息: 按首次加载取最新的消息
			status = Status.NORMAL;
			// The refresh listener set status to UP or DOWN; it is reset just above because
			// loadMsgListDataNet does nothing unless status is NORMAL.
			loadMsgListDataNet();
		}

	}

	// 获取列表数据
	private void loadMsgListDataNet() {
		// Runs only from NORMAL, and sets LOAD so a second poll or a pull refresh cannot start
		// alongside it. With messages present it asks for up to 10 after the last message's time;
		// with none it sends both times blank. Every path ends back at NORMAL and re-queues
		// polling.
		if (status == Status.NORMAL) {
			status = Status.LOAD;
			stopNetMsg();
			String time;
			if (ObjTool.isNotNull(msgStructList)) {
				time = msgStructList.get(msgStructList.size() - 1).time;
				System.out.println("loadMsgListDataNet-------time:" + time);
				new ChatMsgListNetTask(new NetCallBack() {

					@Override
					public void onSuccess(Object... obj) {
						pullToRefreshListView.onRefreshComplete();
						if (ObjTool.isNotNull(obj)) {
							ArrayList<ChatMsgStruct> tempMsgList = (ArrayList<ChatMsgStruct>) obj[0];
							if (ObjTool.isNotNull(tempMsgList)) {
								for (int i = tempMsgList.size() - 1; i >= 0; i--) {
									ChatMsgStruct data2 = tempMsgList.get(i);
									downVoice(data2);
								}
								msgStructList.addAll(tempMsgList);
								Collections.sort(msgStructList,
									new ChatMsgStructComparator());

								fillListPane(msgStructList.size() - 1);
							}
						}
						status = Status.NORMAL;
						startNetMsg();
					}

					@Override
					public void onError(Object... obj) {
						pullToRefreshListView.onRefreshComplete();
						if (ObjTool.isNotNull(obj)) {
							Log.e("ChatActivity2", "" + obj[0]);
						}
						status = Status.NORMAL;
						startNetMsg();
					}
				}).execute(uiUser.id, fiUser.id, 10, "", time);
			} else {
				time = DateTool
					.parseTimeStampToString(System.currentTimeMillis());
				System.out.println("loadMsgListDataNet-------time:" + time);
				new ChatMsgListNetTask(new NetCallBack() {

					@Override
					public void onSuccess(Object... obj) {
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(Mode.BOTH);

						if (ObjTool.isNotNull(obj)) {
							ArrayList<ChatMsgStruct> dataList = (ArrayList<ChatMsgStruct>) obj[0];
							if (ObjTool.isNotNull(dataList)) {
								for (int i = dataList.size() - 1; i >= 0; i--) {
									ChatMsgStruct data2 = dataList.get(i);
									downVoice(data2);
								}
								msgStructList.addAll(dataList);
								Collections.sort(msgStructList,
									new ChatMsgStructComparator());
								fillListPane(msgStructList.size() - 1);
							}
						}
						status = Status.NORMAL;
						startNetMsg();
					}

					@Override
					public void onError(Object... obj) {
						pullToRefreshListView.onRefreshComplete();
						pullToRefreshListView.setMode(Mode.BOTH);
						if (ObjTool.isNotNull(obj)) {
							Log.e("ChatActivity2", "" + obj[0]);
						}
						status = Status.NORMAL;
						startNetMsg();
					}
				}).execute(uiUser.id, fiUser.id, 10, "", "");
			}
		}

	}

	// 从本地数据库加载更早的聊天记录
	private void loadMsgListDataDB() {
		Log.d(tag, "loadMsgListDataDB。。。。");
		// The oldest bound is the first message's time, left blank when the list is empty.
		String time = "";
		if (ObjTool.isNotNull(msgStructList)) {
			time = msgStructList.get(0).time;
		}
		new ChatMsgListDBTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					ArrayList<ChatMsgStruct> dataList = (ArrayList<ChatMsgStruct>) obj[0];
					if (ObjTool.isNotNull(dataList)) {
						// The rows are reversed and then prepended. Selecting dataList.size() - 1
						// shows the last prepended row, so with 4 rows returned the list lands on
						// index 3.
						Collections.reverse(dataList);
						msgStructList.addAll(0, dataList);
						fillListPane(dataList.size() - 1);
					}
					pullToRefreshListView.onRefreshComplete();
					pullToRefreshListView.setMode(Mode.BOTH);

				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setMode(Mode.BOTH);
				if (ObjTool.isNotNull(obj)) {
					Log.e("ChatActivity2", "" + obj[0]);
				}
			}
		}).execute(uiUser.id, fiUser.id, time);
	}

	/**
	 * Scratch collections reused by fillListPane for each de-duplication pass.
	 */
	HashMap<String, ChatMsgStruct> chatMsgMap = new HashMap<String, ChatMsgStruct>();
	ArrayList<ChatMsgStruct> tempMsg = new ArrayList<ChatMsgStruct>();

	private void fillListPane(int selectPos) {
		// Each message id is kept at its first occurrence; later entries with an id already in
		// chatMsgMap are collected in tempMsg and handed to removeAll. The adapter is created once
		// over msgStructList and only notified afterwards. The list is then scrolled to selectPos,
		// and the last message's text is written to the recent-contacts table. An empty list only
		// shows a toast.
		if (ObjTool.isNotNull(msgStructList)) {
			tempMsg.clear();
			chatMsgMap.clear();
			for (ChatMsgStruct msg : msgStructList) {
				if (chatMsgMap.containsKey(msg.id)) {
					tempMsg.add(msg);
				} else {
					chatMsgMap.put(msg.id, msg);
				}
			}
			msgStructList.removeAll(tempMsg);
			if (mAdapter == null) {
				mAdapter = new ChatMsgViewAdapter(this, msgStructList,
					fiUser.avatar, uiUser.thumb, fiUser);
				pullToRefreshListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			pullToRefreshListView.getRefreshableView().setSelection(selectPos);
			insertRecordDB(msgStructList.get(msgStructList.size() - 1).text);
		} else {
			AppTool.tsMsg(mContext, "没有聊天记录");
		}

	}

	// 添加到最近聊天记录表内
	public void insertRecordDB(String content) {
		// Stores the latest text on fiUser and inserts or updates that partner's row under the
		// signed-in user's id.
		System.out.println("-----------------insertRecordDB");
		fiUser.msgContent = content;
		DBRecentUserService.inserOrUpdateUser(mContext, uiUser.id, fiUser);
	}

	/**
	 * A pull-down starts a DOWN load and a pull-up starts an UP load, each only from NORMAL; a
	 * pull that arrives while another load is running starts nothing.
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
			System.out.println("------------onPullDownToRefresh");
			if (status == Status.NORMAL) {
				status = Status.DOWN;
				loadMsgListUpOrDown(Status.DOWN);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (status == Status.NORMAL) {
				status = Status.UP;
				loadMsgListUpOrDown(Status.UP);
			}
			System.out.println("------------onPullUpToRefresh");
		}
	}

	PopupWindowSelectPic choosePopWin;

	/**
	 * Builds a new picker popup on every tap and anchors it to the bottom centre of R.id.main,
	 * with click handling its two options.
	 */
	private void showChosPop() {
		choosePopWin = new PopupWindowSelectPic(this, click);
		choosePopWin.showAtLocation((View) findViewById(R.id.main),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each option closes the popup first, then opens the camera or the gallery through the
			// base class; the result comes back through donePhoto.
			switch (v.getId()) {
				case R.id.photo_con:
					dismisPop();
					// 照相机
					takePhoto();
					break;
				case R.id.local_img_con:
					dismisPop();
					// 本地图片
					pickPhoto();
					break;
			}

		}
	};

	/**
	 * Receives the picture path from the base class and sends it as an "img" message once
	 * uploaded.
	 */
	@Override
	protected void donePhoto(String photoPath) {
		dismissProgressDialog();
		uploadFileImg(photoPath, "img");
	}

	// 上传图片
	void uploadFileImg(final String fullPathName, final String msgType) {
		// Uploads the file under its own local name. On success the message content is
		// ServerPath.IMG_PATH_UPYUN joined to the returned name; an empty result shows "上传不成功！".
		// Every path sets status back to NORMAL and re-queues polling.
		showProgressDialog("上传文件中");
		System.out.println("----uploadFile---" + System.currentTimeMillis());
		stopNetMsg();
		status = Status.SEND;
		new UploadFileTask1(ChatActivity2.this,
			new NetCallBack() {

				@Override
				public void onSuccess(Object... obj) {
					dismissProgressDialog();
					if (ObjTool.isNotNull(obj)) {
						final String url = ServerPath.IMG_PATH_UPYUN
							+ obj[0].toString();
						sendDataToServer(url, msgType);
						status = Status.NORMAL;
						startNetMsg();
					} else {
						AppTool.tsMsg(mContext, "上传不成功！");
						status = Status.NORMAL;
						startNetMsg();
					}
				}

				@Override
				public void onError(Object... obj) {
					dismissProgressDialog();
					status = Status.NORMAL;
					startNetMsg();
					if (ObjTool.isNotNull(obj)) {
						Log.e("ChatActivity2", "" + obj[0]);
					}
				}
			}).execute(new String[] {fullPathName,
			StringTool.getLocalFileName(fullPathName), "img"});
	}

	/**
	 * Horizontal progress dialog for voice uploads; it first appears on the size callback.
	 */
	ProgressDialog upPlg;

	private void initProgressDlg() {
		upPlg = new ProgressDialog(mContext);
		upPlg.setMessage("音频上传中");
		upPlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		upPlg.setCanceledOnTouchOutside(false);
		// Cancel goes to ufu, which uploadFileAudio sets before the dialog can be shown.
		upPlg.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ufu.cancelDownload();
			}
		});
	}

	private void showPlg() {
		if (upPlg != null) {
			upPlg.show();
		}
	}

	private void disPlg() {
		if (upPlg != null && upPlg.isShowing()) {
			upPlg.dismiss();
		}
	}

	/**
	 * The uploader for the latest voice upload; each upload replaces it.
	 */
	UFileUtilNew ufu = null;

	// 上传音频
	void uploadFileAudio(final String fullPathName) {
		// Splits the path into directory and file name with StringTool, sends the file to
		// IMG_UPLOAD_PATH and reports back through callBack.
		ufu = new UFileUtilNew(callBack, ServerPath.IMG_UPLOAD_PATH,
			StringTool.getLocalFilePath(fullPathName),
			StringTool.getLocalFileName(fullPathName));
		ufu.upload();
	}

	/**
	 * Shows the dialog and sets its maximum to the byte count once the size is known, then follows
	 * the progress. On completion it reads "src" from the JSON reply and sends it as a "voice"
	 * message. Errors, cancellation and unparsable replies close the dialog and show a toast.
	 */
	UpCallback callBack = new UpCallback() {

		@Override
		public void doSize(long size) {
			System.out.println("---------------------doSize:" + size);
			showPlg();
			upPlg.setMax((int) size);
		}

		@Override
		public void doIng(long progress) {
			System.out.println("---------------------doIng:" + progress);
			upPlg.setProgress((int) progress);
		}

		@Override
		public void doError(CharSequence errorMsg) {
			disPlg();
			System.out.println("---------------------doError:" + errorMsg);
			AppTool.tsMsg(mContext, errorMsg.toString());
		}

		@Override
		public void doCompleted(String result) {
			disPlg();
			System.out.println("---------------------doCompleted:" + result);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				// optString returns an empty string when "src" is missing, rather than throwing.
				final String url = jsonObject.optString("src");
				sendDataToServer(url, "voice");
			} catch (JSONException e) {
				e.printStackTrace();
				AppTool.tsMsg(mContext, "音频上传失败");
			}
		}

		@Override
		public void doCanceled() {
			disPlg();
			AppTool.tsMsg(mContext, "取消上传");
			System.out.println("---------------------doCanceled:");
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
		// Returning false leaves long presses unconsumed; no action is taken on them.
		return false;
	}
}
