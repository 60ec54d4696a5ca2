/*
 * Lets the user record a video in another screen, preview and play it here, then upload it with a
 * typed description. Recording goes through VideoCustomMakeActivity, whose result sets videoPath
 * and shows a thumbnail. Playback is a VideoView with a bottom control bar that the handler
 * refreshes once a second and hides after three seconds. Upload runs in two stages: UFileUtilNew
 * sends the file and reports progress to callBack, then the returned URLs are registered through
 * UserVideoAddTask. On success the activity finishes and returns the uploaded URL to its caller.
 */
package com.brinovio.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.brinovio.apps.R;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.common.ServerPath;
import com.brinovio.util.UserUtil;
import com.brinovio.util.upload.UFileUtilNew;
import com.brinovio.util.upload.UpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateVideoActivity extends BaseActivity implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	String tag = "CreateVideoActivity";

	/**
	 * Handler message codes: SHOW_PROGRESS refreshes the control bar and may reschedule itself,
	 * HIDE_PROGRESS_P hides the bar.
	 */
	private static final int SHOW_PROGRESS = 990;
	private static final int HIDE_PROGRESS_P = 991;

	/**
	 * 左导航
	 */
	private ImageButton imgLeft;
	private TextView tvCenter;
	private ImageButton imgRight;

	Button videoBtn;
	Button listenIv;
	Button uploadIv;
	ImageView thumbnailIv;
	VideoView mPlayer;
	EditText descEt;

	String userID;

	PBtmControllerHolder portBtmHolder;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_play_btn:
				doPlayClick();
				break;
			case R.id.listen_iv:
				reVideo();
				break;
			case R.id.upload_iv:
				// Upload needs a path ending in "mp4" or "MP4": "a.mp4" passes, while "a.Mp4" or
				// "a.3gp" get the re-record message. The description is read now, before the
				// upload starts.
				if (ObjTool.isNotNull(videoPath)) {
					if (videoPath.endsWith("mp4") || videoPath.endsWith("MP4")) {
						descStr = descEt.getText().toString();
						uploadFile(videoPath);
					} else {
						AppTool.tsMsg(mContext, "请重新录制，目前只支持上传MP4格式视频！！！");
					}
				} else {
					AppTool.tsMsg(mContext, "请先录制视频");
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Stays null until onActivityResult accepts an MP4 path; doPlayClick uses it to choose between
	 * playing and opening the recorder.
	 */
	String videoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_video);
		init();
	}

	@Override
	protected void init() {
		// findViews must run before initPaneData, which attaches listeners to the views it looks
		// up.
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		videoBtn = (Button) findViewById(R.id.v_play_btn);
		listenIv = (Button) findViewById(R.id.listen_iv);
		uploadIv = (Button) findViewById(R.id.upload_iv);
		thumbnailIv = (ImageView) findViewById(R.id.thumbnail_iv);
		mPlayer = (VideoView) findViewById(R.id.videoview);
		descEt = (EditText) findViewById(R.id.desc_et);

		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		tvCenter = (TextView) findViewById(R.id.title_center);
		tvCenter.setText("录制视频");
		imgRight.setVisibility(View.GONE);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CreateVideoActivity.this.finish();
			}
		});
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		// Falls back to the stored user's ID when the caller passed no "userID" extra.
		userID = getIntent().getStringExtra("userID");
		if (!ObjTool.isNotNull(userID)) {
			userID = UserUtil.getUserID();
		}

		header.headTitleTv.setText("制作视频");

		portBtmHolder = new PBtmControllerHolder();
		portBtmHolder.container = (RelativeLayout) findViewById(R.id.p_btm_pane_container);
		portBtmHolder.totalTimeTv = (TextView) findViewById(R.id.p_total_time);
		portBtmHolder.currentTimeTv = (TextView) findViewById(R.id.p_current_time);
		portBtmHolder.videoSeekBar = (SeekBar) findViewById(R.id.p_seekbar);
		// With a max of 1000, seek bar values are per-mille of the duration rather than
		// milliseconds.
		portBtmHolder.videoSeekBar.setMax(1000);
		portBtmHolder.videoSeekBar
				.setOnSeekBarChangeListener(pSeekVideoListener);

		// Consumes every touch on the control bar so it does not pass through to the video view's
		// show/hide toggle behind it.
		portBtmHolder.container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mPlayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent evt) {
				// Toggles only on ACTION_DOWN; returning true claims the rest of the gesture, so
				// one tap toggles the bar once.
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
		listenIv.setOnClickListener(click);
		uploadIv.setOnClickListener(click);
		initProgressDlg();
	}

	/**
	 * The old videoPath is kept until the recorder returns a new MP4 path.
	 */
	private void reVideo() {
		mPlayer.setVisibility(View.GONE);
		thumbnailIv.setVisibility(View.GONE);
		goMake();
	}

	private void doPlayClick() {
		if (ObjTool.isNotNull(videoPath)) {
			play(videoPath);
			mPlayer.setVisibility(View.VISIBLE);
			videoBtn.setVisibility(View.GONE);
			thumbnailIv.setVisibility(View.GONE);
		} else {
			goMake();
		}
	}

	void play(String videoPath) {
		DLog.d(tag, "videoPath:::" + videoPath);
		if (ObjTool.isNotNull(videoPath)) {
			mPlayer.setVideoPath(videoPath);
			mPlayer.start();
		}
	}

	private void goMake() {
		Intent i = new Intent(mContext, VideoCustomMakeActivity.class);
		// onActivityResult does not check this request code.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DLog.d(tag, "onActivityResult() requestCode:" + requestCode
				+ ",resultCode:" + resultCode + ",data:" + data);
		System.out.println("requestCode:" + requestCode + "     resultCode:"
				+ resultCode);
		// A cancelled result or one without data leaves the current video unchanged.
		if (resultCode == RESULT_OK && data != null) {
			String path = data.getStringExtra("videoPath");
			if (ObjTool.isNotNull(path)) {
				if (path.endsWith("mp4") || path.endsWith("MP4")) {
					videoPath = path;
					System.out.println(path);
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
					// Scales the micro thumbnail to 200x200 for the preview image.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
					thumbnailIv.setImageBitmap(bitmap);
					thumbnailIv.setVisibility(View.VISIBLE);
					listenIv.setVisibility(View.GONE);
				} else {
					AppTool.tsMsg(mContext, "请重新选择，目前只支持上传MP4格式视频！！！");
				}
			} else {
				// An OK result with an empty path closes this screen.
				AppTool.tsMsg(mContext, "您未选择任何视频!");
				finish();
			}

		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DLog.d(tag, "--------onPrepared---------");
		showBar();
	}

	@Override
	public boolean onError(MediaPlayer mp, int whatError, int extra) {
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
		// Brings the play button back so the clip can be played again.
		videoBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * mShowing tracks whether the control bar is visible; mDragging is true while the user holds
	 * the seek bar, which pauses the refresh loop.
	 */
	boolean mShowing = false;
	private boolean mDragging;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case SHOW_PROGRESS:
				setProgress();
				// Reschedules the refresh only while the bar is shown, the user is not dragging
				// and the video is playing, so the loop ends by itself once any of these stops.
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
	 * Returns the position in ms, or 0 without touching the views while dragging.
	 */
	private long setProgress() {
		if (mPlayer == null || mDragging)
			return 0;

		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		int percent = mPlayer.getBufferPercentage();
		if (portBtmHolder.videoSeekBar != null) {
			if (duration > 0) {
				// Example: position 45000 of duration 180000 gives 1000*45000/180000 = 250. A
				// duration of 0 or less leaves the bar unchanged.
				long pos = 1000L * position / duration;
				portBtmHolder.videoSeekBar.setProgress((int) pos);
			}
			if (percent > 0) {
				// Buffer percent is scaled to the 0-1000 range, so 40% becomes 400.
				portBtmHolder.videoSeekBar.setSecondaryProgress(percent * 10);
			}
		}
		if (portBtmHolder.totalTimeTv != null) {
			portBtmHolder.totalTimeTv.setText(StringTool
					.stringForTime(duration));

		}
		if (portBtmHolder.currentTimeTv != null) {
			portBtmHolder.currentTimeTv.setText(StringTool
					.stringForTime(position));

		}

		return position;
	}

	class PBtmControllerHolder {
		RelativeLayout container;
		TextView totalTimeTv;
		TextView currentTimeTv;
		SeekBar videoSeekBar;
	}

	private SeekBar.OnSeekBarChangeListener pSeekVideoListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// Stops the refresh and the pending auto-hide so neither moves the bar while it is
			// being dragged.
			handler.removeMessages(SHOW_PROGRESS);
			handler.removeMessages(HIDE_PROGRESS_P);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromUser) {

			long duration = mPlayer.getDuration();
			// Only updates the time label while dragging, e.g. progress 250 of 180000 ms shows
			// 45000 ms; the actual seek waits for release.
			long newposition = (duration * progress) / 1000L;
			if (portBtmHolder.currentTimeTv != null) {
				portBtmHolder.currentTimeTv.setText(StringTool
						.stringForTime(newposition));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			long duration = mPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / 1000L;
			// Same conversion as above; the cast to int suits durations that fit in an int.
			mPlayer.seekTo((int) newposition);
			mDragging = false;
			// Restarts the refresh loop and hides the bar three seconds after release.
			handler.sendEmptyMessage(SHOW_PROGRESS);
			handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000L);
		}
	};

	private void hideBar() {
		mShowing = false;
		// Removing SHOW_PROGRESS ends the once-a-second refresh loop.
		handler.removeMessages(SHOW_PROGRESS);
		portBtmHolder.container.setVisibility(View.GONE);
	}

	private void showBar() {
		mShowing = true;
		portBtmHolder.container.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(SHOW_PROGRESS);
		// Removes any pending hide first so the three-second timer restarts on each show.
		handler.removeMessages(HIDE_PROGRESS_P);
		handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000L);
	}

	// ********************************** 上传视频 ******************************//
	ProgressDialog upPlg;

	/**
	 * Built once with a horizontal bar that cannot be dismissed by an outside touch. Cancel asks
	 * ufu to stop; the dialog is only shown from doSize, which comes after uploadFile has set ufu.
	 */
	private void initProgressDlg() {
		upPlg = new ProgressDialog(mContext);
		upPlg.setMessage("视频上传中");
		upPlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		upPlg.setCanceledOnTouchOutside(false);
		upPlg.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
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

	UFileUtilNew ufu = null;

	/**
	 * Each call replaces ufu with a new uploader for the file's folder and name, so the cancel
	 * button always targets the latest upload.
	 */
	void uploadFile(String fullPathName) {
		ufu = new UFileUtilNew(callBack, ServerPath.IMG_UPLOAD_PATH,
				StringTool.getLocalFilePath(fullPathName),
				StringTool.getLocalFileName(fullPathName));
		ufu.upload();
	}

	UpCallback callBack = new UpCallback() {
		@Override
		public void doSize(long size) {
			System.out.println("---------------------doSize:" + size);
			showPlg();
			// The dialog's max is the file size cast to int, and doIng feeds progress in the same
			// units.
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
			JSONObject jo;
			try {
				// The upload response must be JSON; its thumbnail_src and src fields become the
				// record's thumbnailsUrl and url. Malformed JSON shows the failure message and
				// registers nothing.
				jo = new JSONObject(result);
				String thumb = jo.optString("thumbnail_src");
				String src = jo.optString("src");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("User", userID);
				map.put("thumbnailsUrl", thumb);
				map.put("url", src);
				map.put("type", "video");
				map.put("description", descStr);
				addVideoToServer(map);
				// This toast appears as soon as registration starts, before UserVideoAddTask
				// replies.
				AppTool.tsMsg(mContext, "视频上传成功");
			} catch (JSONException e) {
				e.printStackTrace();
				AppTool.tsMsg(mContext, "视频上传失败");
			}
		}

		@Override
		public void doCanceled() {
			disPlg();
			AppTool.tsMsg(mContext, "取消上传");
			System.out.println("---------------------doCanceled:");
		}
	};

	String descStr;

	private void addVideoToServer(HashMap<String, Object> map) {
		// Shows the base progress dialog, which both callbacks dismiss.
		showProgressDialog("更新信息...");
		new UserVideoAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// Only a non-empty success result finishes the screen, returning the uploaded
					// url; errors leave the user here.
					setBack((String) map.get("url"));
					AppTool.tsMsg(mContext, "上传成功");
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

	void setBack(String videoPath) {
		// setResult sends this intent back to whichever activity started this one for a result,
		// with the uploaded URL under "videoPath".
		Intent intent = new Intent(mContext, NaoNaoSettingActivity.class);
		intent.putExtra("videoPath", videoPath);
		setResult(RESULT_OK, intent);
		finish();
	}
}
