/*
 * Records an AMR clip, then acts on how the page was opened: it returns the local path, uploads
 * and returns the URL, or uploads and registers the clip as the user's audio. The record button
 * toggles startRecord and stopRecord. stopRecord checks the file, drops clips under one second and
 * moves the clip into the audio folder, setting audioPath. The listen and upload buttons act only
 * on that audioPath, and in MODE_SAVE uploadFile chains into addAudioToServer.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.audio.AudioPathHelper;
import com.brinovio.common.ServerPath;
import com.brinovio.util.AudioPlayUtil;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.SoundMeterChat;
import com.brinovio.util.UserUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 录制音频(AMR)。直接打开：上传并存入个人音频；带 userID 取结果：返回本地路径 audioPath；
 * 不带 userID 取结果(闹音)：上传后返回地址 audioPath
 */
public class CreateAudioActivity extends BaseActivity implements View.OnClickListener {
	static final int MODE_SAVE = 0;
	static final int MODE_LOCAL = 1;
	static final int MODE_URL = 2;

	EditText descEt;
	TextView pathTv;
	Button uploadBtn;
	SoundMeterChat soundMeter = new SoundMeterChat();
	/**
	 * One of MODE_SAVE, MODE_LOCAL or MODE_URL, fixed in initPaneData.
	 */
	int mode;
	String userID;
	String audioPath;
	String recordName;
	long startTime;
	boolean recording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_audio);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		descEt = (EditText) findViewById(R.id.desc_et);
		pathTv = (TextView) findViewById(R.id.path_tv);
		uploadBtn = (Button) findViewById(R.id.upload_iv);
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("录制音频");
		userID = getIntent().getStringExtra("userID");
		// getCallingActivity is non-null only when the page is started for a result, so a plain
		// start saves. When started for a result, a userID extra picks MODE_LOCAL and a missing
		// one picks MODE_URL. This must come before the fallback below, which fills userID and
		// would hide that it was missing.
		if (getCallingActivity() == null) {
			mode = MODE_SAVE;
		} else {
			mode = userID == null ? MODE_URL : MODE_LOCAL;
		}
		if (!ObjTool.isNotNull(userID)) {
			userID = UserUtil.getUserID();
		}
		if (mode != MODE_SAVE) {
			descEt.setVisibility(View.GONE);
		}
		if (mode == MODE_LOCAL) {
			uploadBtn.setText("确定");
		}
		findViewById(R.id.create_audio_iv).setOnClickListener(this);
		findViewById(R.id.listen_iv).setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create_audio_iv) {
			if (recording) {
				stopRecord();
			} else {
				startRecord();
			}
			return;
		}
		// A running recording is stopped first so the action uses the finished file. audioPath
		// keeps the last good clip, because a failed or too-short retake leaves it unchanged.
		if (recording) {
			stopRecord();
		}
		if (audioPath == null) {
			AppTool.tsMsg(mContext, "请先录制音频");
		} else if (v.getId() == R.id.listen_iv) {
			AudioPlayUtil.playMusic(audioPath);
		} else if (mode == MODE_LOCAL) {
			setBack(audioPath);
		} else {
			uploadFile(audioPath);
		}
	}

	private void startRecord() {
		recordName = System.currentTimeMillis() + ".amr";
		soundMeter.start(recordName);
		startTime = System.currentTimeMillis();
		recording = true;
		pathTv.setText("录音中...再点一下结束");
	}

	/** 结束录音，录音从聊天目录移到音频目录 */
	private void stopRecord() {
		soundMeter.stop();
		recording = false;
		// stopRecord looks for the clip under the chat voice folder with recordName as its file
		// name.
		File rec = new File(ChatHelper.getVoiceSavePath() + recordName);
		if (!rec.exists()) {
			pathTv.setText("");
			AppTool.tsMsg(mContext, "录音失败");
			return;
		}
		// E.g. a stop 800 ms after the start deletes the clip and leaves audioPath as it was.
		if (System.currentTimeMillis() - startTime < 1000) {
			rec.delete();
			pathTv.setText("");
			AppTool.tsMsg(mContext, "录音时间太短");
			return;
		}
		File to = new File(AudioPathHelper.getVoiceSavePath() + recordName);
		// If the move fails, the clip is used where it was recorded.
		audioPath = rec.renameTo(to) ? to.getPath() : rec.getPath();
		pathTv.setText(audioPath);
	}

	void uploadFile(String fullPathName) {
		showProgressDialog("音频上传中");
		new UploadFileTask1(this, new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// The first result value is appended to the server video path prefix.
					// MODE_LOCAL never reaches here, so any mode other than MODE_URL is MODE_SAVE.
					String url = ServerPath.VIDEO_PATH_UPYUN + obj[0].toString();
					if (mode == MODE_URL) {
						setBack(url);
					} else {
						addAudioToServer(url);
					}
				} else {
					AppTool.tsMsg(mContext, "上传不成功！");
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(fullPathName, StringTool.getLocalFileName(fullPathName), "video");
	}

	private void addAudioToServer(String url) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("User", userID);
		map.put("url", url);
		// The audio URL is reused as thumbnailsUrl.
		map.put("thumbnailsUrl", url);
		map.put("type", "audio");
		map.put("description", descEt.getText().toString());
		showProgressDialog("更新信息...");
		new UserVideoAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				AppTool.tsMsg(mContext, "上传成功");
				finish();
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		}).execute(map);
	}

	void setBack(String path) {
		setResult(RESULT_OK, new Intent().putExtra("audioPath", path));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (recording) {
			soundMeter.stop();
		}
		super.onDestroy();
	}
}
