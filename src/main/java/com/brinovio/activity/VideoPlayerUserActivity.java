/*
 * Shows a user's video with that user's avatar, nickname and description, and plays it in a
 * VideoView under a custom bottom bar. The bar holds a seek bar scaled 0 to 1000 and the current
 * and total times. A tap on the video toggles the bar, and once shown it hides itself after three
 * seconds. A Handler redraws the bar once a second while it is visible and the video is playing.
 * The OK button saves the video to the server under the current user through UserVideoAddTask, and
 * the button is hidden when the video's owner is the current user. After completion the play
 * button replays the same address.
 */
package com.brinovio.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DLog;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.UserUtil;
import com.brinovio.view.NaoNiDialog;

import java.util.HashMap;

public class VideoPlayerUserActivity extends BaseActivity implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	String tag = VideoPlayerUserActivity.class.getSimpleName();
	VideoView mPlayer;
	TextView nickNameTv, descTv;
	Button videoBtn, okBtn;
	UserVAudio uvData;
	ImageView thumbIv;
	/**
	 * fUser is the video's owner from the intent; uUser is the current user read through UserUtil.
	 */
	User fUser, uUser;
	PBtmControllerHolder portBtmHolder;
	private ImageButton imgBack;
	private ImageButton imgUserInfo;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_videoplay_user);
		init();
	}

	/**
	 * findViews must run first because initPaneData uses the view fields it fills.
	 */
	protected void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		imgBack = (ImageButton) findViewById(R.id.img_back);
		imgUserInfo = (ImageButton) findViewById(R.id.img_user_info);
		videoBtn = (Button) findViewById(R.id.v_play_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);
		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		mPlayer = (VideoView) findViewById(R.id.videoview);
		descTv = (TextView) findViewById(R.id.desc_tv);
		nickNameTv = (TextView) findViewById(R.id.nickname_tv);
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayerUserActivity.this.finish();
			}
		});
	}

	@Override
	protected void initPaneData() {
		// The "uvData" and "fUser" extras are used without null checks, so the caller must always
		// supply both.
		super.initPaneData();
		header.headTitleTv.setText("个人视频");
		uvData = (UserVAudio) getIntent().getSerializableExtra("uvData");
		fUser = (User) getIntent().getSerializableExtra("fUser");
		portBtmHolder = new PBtmControllerHolder();
		portBtmHolder.container = (RelativeLayout) findViewById(R.id.p_btm_pane_container);
		portBtmHolder.totalTimeTv = (TextView) findViewById(R.id.p_total_time);
		portBtmHolder.currentTimeTv = (TextView) findViewById(R.id.p_current_time);
		portBtmHolder.videoSeekBar = (SeekBar) findViewById(R.id.p_seekbar);
		// A maximum of 1000 makes the seek position per-mille of the duration, which setProgress
		// and the seek listener both assume.
		portBtmHolder.videoSeekBar.setMax(1000);
		portBtmHolder.videoSeekBar.setOnSeekBarChangeListener(pSeekVideoListener);
		// The bar consumes every touch, so taps on it do not reach the video view's show/hide
		// toggle below.
		portBtmHolder.container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mPlayer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent evt) {
				// Only ACTION_DOWN toggles the bar; returning true consumes the gesture so the
				// rest of it triggers nothing more.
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
		videoBtn.setVisibility(View.VISIBLE);
		videoBtn.setOnClickListener(click);
		CustomApplication.instance.getImageLoader().displayImage(fUser.thumb,
				thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
		descTv.setText("简介:\n" + uvData.desc);
		nickNameTv.setText(fUser.nickName);
		uUser = UserUtil.readUser();
		// Hides the save button when the shown video belongs to the current user.
		if (fUser.id.equals(uUser.id)) {
			okBtn.setVisibility(View.GONE);
		}
		okBtn.setOnClickListener(click);
		// Playback starts at once; onPrepared hides the play button and starts it.
		play(uvData.videoUrl);
		//个人资料
				imgUserInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						new NaoNiDialog(VideoPlayerUserActivity.this,fUser).show();
					}
				});
	}
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_play_btn:
				doPlayClick();
				break;
			case R.id.ok_btn:
				// The map's "url" and "thumbnailsUrl" entries both carry the video address.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("User", UserUtil.getUserID());
				map.put("url", uvData.videoUrl);
				map.put("thumbnailsUrl", uvData.videoUrl);
				map.put("type", "video");
				map.put("description", uvData.desc);
				addVideoToServer(map);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * After completion the play button re-sets the same URI, which prepares again and restarts
	 * from onPrepared.
	 */
	private void doPlayClick() {
		if (ObjTool.isNotNull(uvData.videoUrl)) {
			play(uvData.videoUrl);
			mPlayer.setVisibility(View.VISIBLE);
			videoBtn.setVisibility(View.GONE);
		}
	}

	void play(String videoPath) {
		DLog.d(tag, "videoPath:::"+videoPath);
		// A null or empty path leaves the player untouched.
		if (ObjTool.isNotNull(videoPath)) {
			Uri uri = Uri.parse(videoPath);
			mPlayer.setVideoURI(uri);
			mPlayer.requestFocus();
		}
	}

	// MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		DLog.d(tag, "--------onPrepared---------");
		videoBtn.setVisibility(View.GONE);
		mPlayer.start();
		showBar();
	}

	// MediaPlayer.OnErrorListener
	@Override
	public boolean onError(MediaPlayer m, int whatError, int extra) {
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			AppTool.tsMsg(mContext, "播放视频失败,错误码(" + whatError + "," + extra + ")");
			exit();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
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

	// MediaPlayer.OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The play button reappears so the user can replay through doPlayClick.
		videoBtn.setVisibility(View.VISIBLE);
	}

	// progressbar
	private static final int SHOW_PROGRESS = 990;
	private boolean mDragging;
	private static final int HIDE_PROGRESS_P = 991;

	/**
	 * While dragging, this returns 0 without drawing, so the thumb stays under the user's finger.
	 * For position 30000 ms and duration 120000 ms, 1000 * 30000 / 120000 = 250. A buffer of 45
	 * percent sets the secondary progress to 450. A duration of 0 or less leaves the primary
	 * progress unchanged.
	 */
	private long setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		int bufferPercentage=mPlayer.getBufferPercentage();
		if (portBtmHolder.videoSeekBar != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				portBtmHolder.videoSeekBar.setProgress((int) pos);
			}
			if (bufferPercentage > 0) {
				portBtmHolder.videoSeekBar.setSecondaryProgress(bufferPercentage*10);
			}
		}
		if (portBtmHolder.totalTimeTv != null)
			portBtmHolder.totalTimeTv.setText(StringTool.stringForTime(duration));
		if (portBtmHolder.currentTimeTv != null)
			portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(position));
		return position;
	}

	boolean mShowing = false;
	/**
	 * Every message first dismisses the progress dialog. SHOW_PROGRESS redraws the bar and
	 * reschedules itself one second later only while the bar is shown, nothing is being dragged
	 * and the video is playing, so the refresh loop stops by itself otherwise.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case SHOW_PROGRESS:
				setProgress();
				if (!mDragging && mShowing && mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					handler.sendMessageDelayed(msg, 1000);
				}
				break;
			case HIDE_PROGRESS_P:
				hideBar();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops the refresh loop; a pending HIDE_PROGRESS_P message is left in the queue.
	 */
	private void hideBar() {
		mShowing = false;
		handler.removeMessages(SHOW_PROGRESS);
		portBtmHolder.container.setVisibility(View.GONE);
	}

	/**
	 * The pending hide message is removed before a new one is posted, so each show restarts the
	 * full three-second timer.
	 */
	private void showBar() {
		mShowing = true;
		portBtmHolder.container.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(SHOW_PROGRESS);
		handler.removeMessages(HIDE_PROGRESS_P);
		handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
	}

	// progress 拖拽事情
	private SeekBar.OnSeekBarChangeListener pSeekVideoListener;
	{
		// The instance initializer runs during construction, so the listener exists before
		// initPaneData attaches it to the seek bar.
		pSeekVideoListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Stops both the refresh and the auto-hide so the bar stays steady and visible
				// while dragging.
				mDragging = true;
				handler.removeMessages(SHOW_PROGRESS);
				handler.removeMessages(HIDE_PROGRESS_P);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				// Only the time label is updated while dragging. With a duration of 120000 ms and
				// progress 500, it shows 60000 ms. The actual seek waits for release.
				long duration = mPlayer.getDuration();
				long newposition = (duration * progress) / 1000L;
				if (portBtmHolder.currentTimeTv != null)
					portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(newposition));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				long duration = mPlayer.getDuration();
				long newposition = (duration * bar.getProgress()) / 1000L;
				// Seeks to the chosen point, then clears mDragging so setProgress draws again and
				// restarts the refresh and the three-second hide.
				mPlayer.seekTo((int) newposition);
				mDragging = false;
				handler.sendEmptyMessage(SHOW_PROGRESS);
				handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
			}
		};
	}

	/**
	 * Groups the bottom bar's views so setProgress, showBar and hideBar reach them through one
	 * field.
	 */
	class PBtmControllerHolder {
		RelativeLayout container;
		TextView totalTimeTv, currentTimeTv;
		SeekBar videoSeekBar;
	}

	private void addVideoToServer(HashMap<String, Object> map) {
		// The dialog stays up until a callback dismisses it. On success with a result that
		// ObjTool.isNotNull accepts, the screen closes and shows a saved toast. On error, the
		// first callback argument is shown as the message.
		showProgressDialog("保存中...");
		new UserVideoAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					finish();
					AppTool.tlMsg(mContext, "保存成功");
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tlMsg(mContext, obj[0]+"");
				}
			}
		}).execute(map);
	}

}
