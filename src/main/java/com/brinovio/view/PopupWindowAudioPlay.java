/*
 * Shows a full-screen popup that streams one audio item, shows a user's avatar and signature, and
 * lets the user pause, resume, seek and leave. The constructor wires the views, then initPlay
 * creates a MediaPlayer that reports back to this class, and play hands it the url and prepares it
 * asynchronously. onPrepared starts playback and the SHOW_PROGRESS handler loop, which refreshes
 * the seek bar and time labels once a second while playing and not dragging. The seek bar uses a 0
 * to 1000 scale mapped onto the track's duration. exit stops and releases the player and dismisses
 * the popup; the back button, every error and the dismiss listener call it.
 */
package com.brinovio.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.view.BasePopupWindow;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.activity.sysmassege.SystemMassegeActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * 音频播放
 * 
 */
public class PopupWindowAudioPlay extends BasePopupWindow implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private View mMenuView;

	/** true:播放出错 */
	boolean isError = false;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_pause_tv:
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						pause();
					} else {
						if (!isError) {
							// Resuming needs a nonzero recorded position, which pause,
							// onCompletion or a finished seek supply; otherwise a tap while not
							// playing does nothing.
							if (currentPos > 0) {
								mMediaPlayer.start();
								handler.sendEmptyMessage(SHOW_PROGRESS);
								playPauseTv.setBackgroundResource(R.drawable.vob_pause);
							}
						} else {
							// initPlay builds a player only if exit has cleared the field; play
							// then resets it and prepares the url again.
							initPlay();
							play();
						}
					}
				}
				break;
			case R.id.save_tv:
				save(url);
				break;
			default:
				break;
			}
		}
	};

	private TextView playPauseTv;
	private TextView qmTv;
	private ImageView thumbIv;
	private ImageButton imgBack;
	private ImageButton imgUserInfo;
	private TextView saveTv;
	PBtmControllerHolder portBtmHolder;
	MediaPlayer mMediaPlayer;

	/**
	 * What codes for the handler; only SHOW_PROGRESS is acted on in handleMessage.
	 */
	private static final int SHOW_PROGRESS = 990;
	private static final int HIDE_PROGRESS_P = 991; // 隐藏控制面板
	/** true:显示中 */
	boolean mShowing = false;
	/** true:拖动中 */
	private boolean mDragging;
	String url;
	/**
	 * Last known position in milliseconds, written by pause, onCompletion and onStopTrackingTouch;
	 * the click handler only tests whether it is above zero.
	 */
	private int currentPos = 0;
	User user;
	/** 本地地址 */
	String localPath;

	String desc;

	/**
	 * 
	 * @param context
	 * @param localPath
	 *            本地地址
	 * @param url
	 *            播放的网络地址
	 * @param desc
	 * @param fuser
	 */
	public PopupWindowAudioPlay(final Activity context, String localPath, String url, String desc,
			User fuser) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwin_audioplay, null);

		portBtmHolder = new PBtmControllerHolder();
		portBtmHolder.container = (RelativeLayout) mMenuView.findViewById(R.id.p_btm_pane_container);
		portBtmHolder.totalTimeTv = (TextView) mMenuView.findViewById(R.id.p_total_time);
		portBtmHolder.currentTimeTv = (TextView) mMenuView.findViewById(R.id.p_current_time);
		portBtmHolder.videoSeekBar = (SeekBar) mMenuView.findViewById(R.id.p_seekbar);

		playPauseTv = (TextView) mMenuView.findViewById(R.id.play_pause_tv);
		saveTv = (TextView) mMenuView.findViewById(R.id.save_tv);
		qmTv = (TextView) mMenuView.findViewById(R.id.qm_tv);
		thumbIv = (ImageView) mMenuView.findViewById(R.id.thumb_iv);
		imgBack = (ImageButton) mMenuView.findViewById(R.id.img_back);
		imgUserInfo = (ImageButton) mMenuView.findViewById(R.id.img_user_info);

		playPauseTv.setOnClickListener(click);
		saveTv.setOnClickListener(click);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(CustomApplication.mContext.getResources().getDrawable(
				R.drawable.pop_bg_drawable));
		// 监听消失
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				exit();
			}
		});

		// A supplied user is shown; otherwise the stored current user is read. The save button is
		// hidden in every branch.
		if (ObjTool.isNotNull(fuser)) {
			this.user = fuser;
			saveTv.setVisibility(View.GONE);
			if (SystemMassegeActivity.isplay) {
				saveTv.setVisibility(View.GONE);
			}
		} else {
			this.user = UserUtil.readUser();
			saveTv.setVisibility(View.GONE);
		}

		this.localPath = localPath;
		this.url = url;
		this.mContext = context;
		this.desc = desc;
		// fillUser needs user set first, and initPlay must run before play because play calls the
		// player without a null check.
		fillUser();
		initPlay();
		play();

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit();
			}
		});

		imgUserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new NaoNiDialog(context, user).show();
			}
		});

	}

	void fillUser() {
		CustomApplication.instance.getImageLoader().displayImage(this.user.thumb, thumbIv,
				CustomApplication.optionsCircleHead, CustomApplication.afdListener);
		// String concatenation turns a null signature into the text "null" rather than throwing.
		qmTv.setText(this.user.signature + "");
	}

	void initPlay() {
		// 1000 steps make progress a per-mille of duration; for example 30000 ms into a 120000 ms
		// track gives 250.
		portBtmHolder.videoSeekBar.setMax(1000);
		portBtmHolder.videoSeekBar.setOnSeekBarChangeListener(pSeekVideoListener);

		// Creates and registers the player only once, so repeated calls keep the same instance.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
		}
	}

	private void stop() {
		// Removing queued progress messages first keeps the loop from reading a stopped player.
		handler.removeMessages(SHOW_PROGRESS);
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
	}

	/**
	 * Both branches reset the player so setDataSource is allowed on a reused instance, then
	 * prepare asynchronously; the outcome arrives in onPrepared or onError.
	 */
	void play() {
		if (ObjTool.isNotNull(localPath)) {
			try {
				Log.i("test", "播放音频的地址=" + localPath);
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mContext, Uri.parse(url));
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mContext, Uri.parse(url));
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The position is saved before pausing so the resume check in the click handler passes; the
	 * progress loop ends on its own because it reschedules only while playing.
	 */
	void pause() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				currentPos = mMediaPlayer.getCurrentPosition();
				mMediaPlayer.pause();
				playPauseTv.setBackgroundResource(R.drawable.vob_play);
			}
		}
	}

	/** whatError 1: 未知错误 100: 服务器死掉 */
	@Override
	public boolean onError(MediaPlayer mp, int whatError, int extra) {
		// Every error code gets the same toast, reset and exit; returning true tells MediaPlayer
		// the error is handled, so onCompletion is not also called.
		isError = true;
		if (whatError == 1) {
			AppTool.tsMsg(CustomApplication.mContext, "播放失败,错误码(" + whatError + "," + extra + ")");
			mp.reset();
			exit();
		} else if (whatError == 100) {
			AppTool.tsMsg(CustomApplication.mContext, "播放失败,错误码(" + whatError + "," + extra + ")");
			mp.reset();
			exit();
		} else {
			AppTool.tsMsg(CustomApplication.mContext, "播放失败,错误码(" + whatError + "," + extra + ")");
			mp.reset();
			exit();
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		AppTool.tsMsg(CustomApplication.mContext, "播放完毕");
		// Storing the duration keeps currentPos above zero so the play button can start playback
		// again after the end.
		currentPos = mp.getDuration();
		playPauseTv.setBackgroundResource(R.drawable.vob_play);
	}

	/**
	 * The player is stopped before release and the field is nulled so later null checks skip it.
	 */
	public void exit() {
		stop();
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		dismiss();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				setProgress();
				// The loop continues only while playing and not dragging; onPrepared, the resume
				// click and onStopTrackingTouch restart it.
				if (!mDragging && mMediaPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000L);
				}
				break;
			default:
				break;
			}
		}
	};

	class PBtmControllerHolder {
		RelativeLayout container;
		SeekBar videoSeekBar;
		TextView totalTimeTv;
		TextView currentTimeTv;
	}

	/** 竖屏下进度监听 */
	private SeekBar.OnSeekBarChangeListener pSeekVideoListener = new SeekBar.OnSeekBarChangeListener() {
		// Pausing and clearing queued messages stops setProgress from moving the thumb while the
		// user drags it.
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			handler.removeMessages(SHOW_PROGRESS);
			handler.removeMessages(HIDE_PROGRESS_P);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			long duration = mMediaPlayer.getDuration();
			// Only the time label follows the thumb; the actual seek waits for release. Example:
			// duration 120000 and progress 250 give 30000 ms. It also fires when setProgress moves
			// the bar.
			long newposition = (duration * progress) / 1000L;
			if (portBtmHolder.currentTimeTv != null)
				portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(newposition));
		}

		// Converts the final thumb position back to milliseconds, seeks there, resumes playback
		// and restarts the progress loop.
		public void onStopTrackingTouch(SeekBar bar) {
			long duration = mMediaPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / 1000L;
			currentPos = (int) newposition;
			mMediaPlayer.seekTo((int) newposition);
			mMediaPlayer.start();
			mDragging = false;
			playPauseTv.setBackgroundResource(R.drawable.vob_pause);
			handler.sendEmptyMessage(SHOW_PROGRESS);
			handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 1000 * 3);
		}
	};

	/**
	 * Returns the current position in milliseconds, or 0 without updating anything when there is
	 * no player or a drag is active.
	 */
	private long setProgress() {
		if (mMediaPlayer == null || mDragging) {
			return 0;
		}

		long position = mMediaPlayer.getCurrentPosition();
		long duration = mMediaPlayer.getDuration();
		// The duration check avoids dividing by zero before the duration is known.
		if (portBtmHolder.videoSeekBar != null && duration > 0) {
			// Multiplying before dividing in long arithmetic keeps precision; 45000 of 90000 ms
			// gives 500.
			long pos = 1000L * position / duration;
			portBtmHolder.videoSeekBar.setProgress((int) pos);
		}

		if (portBtmHolder.totalTimeTv != null) {
			portBtmHolder.totalTimeTv.setText(StringTool.stringForTime(duration));
		}
		if (portBtmHolder.currentTimeTv != null)
			portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(position));

		return position;
	}

	/**
	 * Sends the same src as both thumbnail and media url with type audio; a successful save hides
	 * the save button.
	 */
	private void save(String src) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("User", UserUtil.getUserID());
		map.put("thumbnailsUrl", src);
		map.put("url", src);
		map.put("type", "audio");
		map.put("description", desc);
		showProgressDialog("保存中");
		new UserVideoAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				saveTv.setVisibility(View.GONE);
				AppTool.tsMsg(mContext, "保存成功");
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(map);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation finishes, with no user action needed.
		mp.start();
		handler.sendEmptyMessage(SHOW_PROGRESS);
		playPauseTv.setBackgroundResource(R.drawable.vob_pause);
	}
}
