/*
 * Records a video from the back camera in portrait and hands the saved file path back to the
 * calling screen as the activity result. onCreate sets up the window and calls init, which wires
 * the buttons and the surface callback, then initM builds a MediaRecorder bound to the unlocked
 * camera. surfaceCreated attaches the preview to the recorder and rebuilds the recorder first if
 * it was released. The stop button works as a toggle. Its first click runs make() to prepare and
 * start recording, and its second click stops the recorder, releases it and the camera, scans the
 * file and returns the path through setBack. The fields started and isLZ track where a session
 * stands between these callbacks.
 */
package com.brinovio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinovio.activity.Video.AddVedioActivity;
import com.brinovio.apps.R;
import com.brinovio.audio.VideoPathHelper;
import com.brinovio.util.StringUtil;

import java.io.IOException;

public class VideoCustomMakeActivity extends BaseActivity implements SurfaceHolder.Callback {
	private MediaRecorder mediarecorder;// 录制视频的类
	private Button stop;
	private String path = null;
	private String tmpPath = null;
	/**
	 * Set true by the first stop-button click; reset when make() fails or the surface is
	 * destroyed, so the next click starts again.
	 */
	boolean started = false;
	/**
	 * Opened in initM, unlocked and lent to the recorder; nulled by release() so a second release
	 * does nothing.
	 */
	Camera camera;
	private ImageView imgStat;
	RelativeLayout preBg;
	Button startIv;
	private SurfaceView surfaceview;
	private SurfaceHolder surfaceHolder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, otherwise Android throws because
		// content has already been added.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);// 让窗口背景透明
		this.setContentView(R.layout.video_custom_make);
		isLZ = false;
		started = false;
		init();
	}
	void init() {
		imgStat= (ImageView) findViewById(R.id.img_start);
		mContext=this;
		preBg= (RelativeLayout) findViewById(R.id.pre_bg);
		startIv = (Button) findViewById(R.id.create_video_iv);
		stop = (Button) findViewById(R.id.stop);
		startIv.setOnClickListener(new TestVideoListener());
		stop.setOnClickListener(new TestVideoListener());
		surfaceview = (SurfaceView) this.findViewById(R.id.surfaceview);
		SurfaceHolder holder = surfaceview.getHolder();// 取得holder
		holder.addCallback(this); // holder加入回调接口
		// setType必须设置，要不出错.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The recorder is built here before any surface exists; the preview display is attached
		// later in surfaceCreated, before make() calls prepare.
		initM();
	}
	@SuppressLint("NewApi")
	void initM() {
		tmpPath = VideoPathHelper.getVideoSavePath() + "tmpPath.mp4";
		mediarecorder = new MediaRecorder();// 创建mediarecorder对象
		camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		if (null != camera) {
			// Rotates the preview 90 degrees so it matches the portrait-locked screen.
			camera.setDisplayOrientation(90);
			// The camera must be unlocked before setCamera so the recorder can take control of it.
			camera.unlock();
			mediarecorder.setCamera(camera);
		}
		// 设置录制视频源为Camera(相机)
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// 设置录制的视频编码h263 h264
		mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
		mediarecorder.setVideoSize(640, 480);
		// 设置录制的视频帧率。必须放在设置编码和格式的后面，否则报错
		mediarecorder.setVideoFrameRate(20);
		mediarecorder.setVideoEncodingBitRate(2048 * 1024);
	}
	/**
	 * Releases only the camera and clears isLZ; the recorder is released separately by its
	 * callers.
	 */
	void release() {
		if (null != camera) {
			camera.release();
			camera = null;
			isLZ = false;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the recorder before the default handling closes the screen;
		// surfaceDestroyed then finds it null and skips a second release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mediarecorder.release();
			mediarecorder = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	@SuppressLint("NewApi")
	private boolean isLZ = false;
	@SuppressLint("NewApi")
	public void make() {
		isLZ = true;
		// The file name is the current time in milliseconds plus ".mp4", so each recording gets a
		// new file.
		path = VideoPathHelper.getVideoSavePath() + System.currentTimeMillis() + ".mp4";
		// 设置录制视频文件的输出路径
		mediarecorder.setOutputFile(path);
		// Tags the file for a 90 degree rotation on playback; it must be set before prepare().
		mediarecorder.setOrientationHint(90);
		try {
			mediarecorder.prepare();
			mediarecorder.start();
			// Success returns here with isLZ still true; either exception falls through, clears
			// both flags and shows a failure toast.
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isLZ = false;
		started = false;
		Toast.makeText(getApplicationContext(), "录制失败", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHolder = holder;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// The recorder may have been released and nulled by onKeyDown or surfaceDestroyed, so it
		// is rebuilt before the preview is attached.
		if (null == mediarecorder) {
			initM();
		}
		mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released before the recorder; started is cleared so a returning surface
		// begins a fresh session.
		release();
		surfaceview = null;
		surfaceHolder = null;
		if (null != mediarecorder) {
			mediarecorder.release();
		}
		mediarecorder = null;
		started = false;
	}
	/**
	 * Only clicks from the stop view are handled; clicks from any other view return at once.
	 */
	class TestVideoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v != stop) {
				return;
			}
			if (!started) {
				started = true;
				v.setBackgroundResource(R.drawable.lzv);
				imgStat.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
				make();
			} else {
				// Stopping needs a live recorder and a recording that make() really started;
				// otherwise a "not started" toast is shown.
				if (null != mediarecorder && isLZ) {
					mediarecorder.stop();
					mediarecorder.release();
					mediarecorder = null;
					// Scanning the finished file makes it visible to the media store; the callback
					// only logs the resulting URI.
					MediaScannerConnection.scanFile(mContext, new String[] { path }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}
							});
					release();
					setBack(path);
				} else {
					Toast.makeText(getApplicationContext(), "未开始录制", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * An empty or null path only shows a toast; otherwise the path goes back in the "videoPath"
	 * extra with RESULT_OK and the screen closes.
	 */
	void setBack(String videoPath) {
		if (StringUtil.isNullOrEmpty(videoPath)) {
			Toast.makeText(getApplicationContext(), "请先录制视频", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(mContext, AddVedioActivity.class);
		intent.putExtra("videoPath", videoPath);
		setResult(RESULT_OK, intent);
		finish();
	}
	protected void onDestroy() {
		// Frees the camera if no earlier callback has released it yet.
		release();
		super.onDestroy();
	}

}
