/*
 * Plays a video whose URL arrives in a pushed PushStruct, shows the sender's profile, and lets the
 * viewer save that video to their own account. initPaneData reads the intent extra, wires up the
 * bottom controller bar, starts an async lookup of the sender and loads the video; onPrepared then
 * starts playback and shows the bar. A Handler drives the bar: SHOW_PROGRESS refreshes the seek
 * bar and time labels once per second while the bar is visible and the video plays, and
 * HIDE_PROGRESS_P hides the bar three seconds after it was last shown. The seek bar uses a 0–1000
 * scale mapped onto the video duration, and mDragging pauses refreshes while the user drags.
 */
package com.brinovio.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DLog;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UserInfoTask;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.model.User;
import com.brinovio.push.PushStruct;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

public class PushVideoActivity extends BaseActivity implements OnErrorListener, OnCompletionListener, OnPreparedListener {

	/**
	 * Message codes for the handler below; SHOW_PROGRESS re-posts itself, HIDE_PROGRESS_P fires
	 * once per show.
	 */
	private static final int SHOW_PROGRESS = 990;
	private static final int HIDE_PROGRESS_P = 991;

	String tag = "VideoPlayerUserPushActivity";

	ImageView thumbIv;
	VideoView mPlayer;
	Button videoBtn;
	Button okBtn;
	TextView descTv;
	TextView nickNameTv;
	String videoUrl;

	// 竖屏备份
	PBtmControllerHolder portBtmHolder;

	/**
	 * uUser is the locally stored current user and fUser the sender fetched from the server;
	 * fillFUserPane compares their ids.
	 */
	User uUser;
	User fUser;
	PushStruct pStruct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_videoplay_user);
		init();
	}

	@Override
	protected void init() {
		mContext = PushVideoActivity.this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		videoBtn = (Button) findViewById(R.id.v_play_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);
		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		mPlayer = (VideoView) findViewById(R.id.videoview);
		descTv = (TextView) findViewById(R.id.desc_tv);
		nickNameTv = (TextView) findViewById(R.id.nickname_tv);
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("视频闹钟");
		pStruct = (PushStruct) getIntent().getSerializableExtra("pStruct");
		// Without a PushStruct the activity finishes and returns early, so nothing below
		// dereferences pStruct or the holder.
		if (ObjTool.isNotNull(pStruct)) {
			videoUrl = pStruct.url;
		} else {
			finish();
			return;
		}

		portBtmHolder = new PBtmControllerHolder();

		portBtmHolder.container = (RelativeLayout) findViewById(R.id.p_btm_pane_container);
		portBtmHolder.totalTimeTv = (TextView) findViewById(R.id.p_total_time);
		portBtmHolder.currentTimeTv = (TextView) findViewById(R.id.p_current_time);
		portBtmHolder.videoSeekBar = (SeekBar) findViewById(R.id.p_seekbar);
		// Progress is kept in thousandths of the duration, e.g. 7500 ms into a 30000 ms video
		// gives 250.
		portBtmHolder.videoSeekBar.setMax(1000);
		portBtmHolder.videoSeekBar.setOnSeekBarChangeListener(pSeekVideoListener);
		// Consumes every touch on the bar itself.
		portBtmHolder.container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mPlayer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent evt) {

				// Only ACTION_DOWN toggles, so one tap flips the bar once; returning true keeps
				// the rest of the gesture here.
				if (evt.getAction() == MotionEvent.ACTION_DOWN) {
					if (mShowing) {
						hideBar();
					} else {
						showBar();
					}
				}
				return true;
			}

		});

		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);

		videoBtn.setOnClickListener(click);
		uUser = UserUtil.readUser();
		// The lookup is asynchronous; the sender pane is filled later from its callback, not here.
		loadFUser(pStruct.fromUser.id);
		
		// This only sets the URI; playback starts in onPrepared once the player is ready.
		play(videoUrl);
		descTv.setText("简介:\n" + pStruct.fromUser.signature);
	}

	void fillFUserPane() {
		if(ObjTool.isNotNull(fUser)){
			CustomApplication.instance.getImageLoader().displayImage(fUser.thumb, thumbIv,CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			nickNameTv.setText(fUser.nickName);
			
			// The save button appears only when the sender is someone other than the current user.
			if (!fUser.id.equals(uUser.id)) {
				okBtn.setVisibility(View.VISIBLE);
				okBtn.setOnClickListener(click);
			}
		}
	}
	
	void loadFUser(String fUserID){
		// The dialog is dismissed in both callbacks, so it closes on success and on failure.
		showProgressDialog("");
		new UserInfoTask(new NetCallBack(){

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					fUser = (User)obj[0];
					fillFUserPane();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}
			
		}).execute(fUserID);
	}
	
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_play_btn:
				doPlayClick();
				break;
			case R.id.ok_btn:
				// The saved record names the current user as owner and reuses the pushed URL and
				// the sender's signature.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("User", uUser.id); // 谁拥有这个视频
				map.put("url", videoUrl);
				map.put("thumbnailsUrl", videoUrl);
				map.put("type", "video");
				map.put("description", pStruct.fromUser.signature);
				addVideoToServer(map);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reached through the play button that onCompletion shows, so this reloads the URI to replay
	 * from the start.
	 */
	private void doPlayClick() {
		if (ObjTool.isNotNull(videoUrl)) {
			play(videoUrl);
			mPlayer.setVisibility(View.VISIBLE);
			videoBtn.setVisibility(View.GONE);
		}
	}

	void play(String videoPath) {
		DLog.d(tag, "videoPath:::" + videoPath);

		if (ObjTool.isNotNull(videoPath)) {
			Uri uri = Uri.parse(videoPath);
			mPlayer.setVideoURI(uri);
			mPlayer.requestFocus();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DLog.d(tag, "--------onPrepared---------");
		videoBtn.setVisibility(View.GONE);
		mPlayer.start();
		showBar();
	}

	@Override
	public boolean onError(MediaPlayer m, int whatError, int extra) {
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			AppTool.tsMsg(mContext, "播放视频失败,错误码(" + whatError + "," + extra + ")");
			exit();
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			AppTool.tsMsg(mContext, "播放视频失败,错误码(" + whatError + "," + extra + ")");
			exit();
			break;
		default:
			AppTool.tsMsg(mContext, "播放视频失败,错误码(" + whatError + "," + extra + ")");
			exit();
			break;
		}

		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the play button for a replay.
		videoBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns 0 without touching the views while the user drags, so the thumb is not pulled back;
	 * otherwise returns the position in ms. Example: position 45000 of 90000 gives progress 500,
	 * and a 40% buffer gives secondary progress 400 on the same 0–1000 scale.
	 */
	private long setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		int percent = mPlayer.getBufferPercentage();
		if (portBtmHolder.videoSeekBar != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				portBtmHolder.videoSeekBar.setProgress((int) pos);
			}
			if (percent > 0) {
				portBtmHolder.videoSeekBar.setSecondaryProgress(percent * 10);
			}
		}

		if (portBtmHolder.totalTimeTv != null) {
			portBtmHolder.totalTimeTv.setText(StringTool.stringForTime(duration));
		}

		if (portBtmHolder.currentTimeTv != null) {
			portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(position));
		}

		return position;
	}

	/**
	 * True while the controller bar is visible; read by the tap toggle and the refresh loop.
	 */
	boolean mShowing = false;

	/**
	 * Created with no arguments on the activity's thread, so its messages run on that thread and
	 * may touch the views.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case SHOW_PROGRESS:
				setProgress();
				// The loop re-posts only while the bar shows, the video plays and nobody drags;
				// once any of these fails the chain ends, and showBar or onStopTrackingTouch
				// restarts it.
				if (!mDragging && mShowing && mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					handler.sendMessageDelayed(msg, 1000L);
				}
				break;
			case HIDE_PROGRESS_P:
				hideBar();
				break;
			}
		}
	};

	private void hideBar() {
		mShowing = false;
		// Removing pending refreshes stops the loop so hidden views are not updated.
		handler.removeMessages(SHOW_PROGRESS);
		portBtmHolder.container.setVisibility(View.GONE);
	}

	private void showBar() {
		mShowing = true;
		portBtmHolder.container.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(SHOW_PROGRESS);
		// Clearing the earlier hide first makes each show restart the three-second timer instead
		// of an older hide firing early.
		handler.removeMessages(HIDE_PROGRESS_P);
		handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
	}

	/**
	 * Set for the duration of a seek-bar drag by the listener below.
	 */
	private boolean mDragging;

	private OnSeekBarChangeListener pSeekVideoListener = new OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// Both timers stop so the bar stays up and setProgress cannot overwrite the thumb
			// mid-drag.
			handler.removeMessages(SHOW_PROGRESS);
			handler.removeMessages(HIDE_PROGRESS_P);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

			// Only the time label follows the drag, e.g. progress 250 of a 120000 ms video shows
			// 30000 ms; the actual seek waits for release.
			long duration = mPlayer.getDuration();
			long newposition = (duration * progress) / 1000L;

			if (portBtmHolder.currentTimeTv != null) {
				portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(newposition));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			long duration = mPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / 1000L;
			// Seeks first, then clears mDragging and restarts the refresh loop and the hide timer.
			mPlayer.seekTo((int) newposition);
			mDragging = false;
			handler.sendEmptyMessage(SHOW_PROGRESS);
			handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
		}
	};

	/**
	 * Groups the views of the portrait bottom bar so setProgress and the seek listener reach them
	 * through one field.
	 */
	class PBtmControllerHolder {
		RelativeLayout container;
		TextView totalTimeTv;
		TextView currentTimeTv;
		SeekBar videoSeekBar;

	}

	private void addVideoToServer(HashMap<String, Object> map) {
		showProgressDialog("保存中...");
		new UserVideoAddTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// Finishes the screen only when the task returned a result.
				if (ObjTool.isNotNull(obj)) {
					finish();
					AppTool.tsMsg(mContext, "保存成功");
				}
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

}
