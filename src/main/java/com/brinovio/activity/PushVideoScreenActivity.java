/*
 * Plays a pushed video in a full-screen overlay window added through WindowManager, after waking
 * the screen and disabling the keyguard. onCreate calls init, which reads the serialized
 * PushStruct extra; findViews sets up the window parameters and locks, then inflates the overlay;
 * initPaneData checks the URL, wires the listeners, loads the sending user, starts playback or
 * shows a play button, and finally adds the overlay. The mShowing and mDragging flags and the
 * handler's two message codes drive the progress bar's refresh and auto-hide. Every exit path
 * calls doFinishWm before finish() so the overlay, wake lock and keyguard lock are released.
 */
package com.brinovio.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.o.common.HolderHeader;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DLog;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.apps.R;
import com.brinovio.async.UserInfoTask;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.model.User;
import com.brinovio.push.PushStruct;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.MyLinearLayout;

import java.util.HashMap;

/**
 * The activity itself is the VideoView's prepared, completion and error listener, registered in
 * initPaneData.
 */
public class PushVideoScreenActivity extends BaseActivity implements MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	String tag="VideoPlayerUserPushActivity";
	User fUser;
	User uUser;
	String videoUrl;
	PushStruct pStruct;
	TextView nickNameTv,yrhTv,descTv;
	ImageView sexIv;
	Button videoBtn,okBtn;
	VideoView mMediaPlayer;
	
	/**
	 * Message code for the handler's progress refresh, which reschedules itself every second;
	 * HIDE_PROGRESS_P hides the bar and is posted 3 seconds after it is shown.
	 */
	private static final int 		SHOW_PROGRESS = 990;
	private static final int		HIDE_PROGRESS_P=991;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress
	 * returns 0 and the refresh loop stops, so the thumb is not moved under the user's finger.
	 */
	private boolean 				mDragging;
	
	PBtmControllerHolder portBtmHolder;
	
	/**
	 * 基本UI
	 */
	WindowManager.LayoutParams wmlay;
	private WindowManager wm;
	private View mRoot;
	private MyLinearLayout myLayout;
	
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;

	KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	/**
	 * Set once the overlay is removed, or set early when it was never added, so removeView runs at
	 * most once even though doFinishWm is reachable from several exit paths.
	 */
	private boolean isRemove = false;
	
	/**
	 * Order matters: the overlay comes off first, then the screen lock and keyguard are returned,
	 * then playback and progress messages stop.
	 */
	public void doFinishWm() {
		if (!isRemove) {
			isRemove = true;
			wm.removeView(mRoot);
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		stop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.out.println("-----------------------PushVideoScreenActivity---------->");
		init();
	}
	@Override
	protected void init(){
		mContext=this;
		pStruct = (PushStruct)getIntent().getSerializableExtra("pStruct");
		findViews();
		initPaneData();
	}
	@Override
	protected void findViews() {
		// Must run before the overlay is used, because it creates wm and wmlay for the final
		// addView and takes the locks that any early exit releases.
		initScreen();
		mRoot = LayoutInflater.from(this).inflate(R.layout.act_videoplay_user_screen, null);
		header=new HolderHeader();
		header.headLeftTv=(TextView) mRoot.findViewById(R.id.headLeft);
		header.headTitleTv=(TextView) mRoot.findViewById(R.id.headTitle);
		header.headRightTv=(TextView) mRoot.findViewById(R.id.headRight);
		header.hContainer=(RelativeLayout) mRoot.findViewById(R.id.headRl);
		myLayout=(MyLinearLayout) mRoot.findViewById(R.id.myLayout);
		videoBtn=(Button) mRoot.findViewById(R.id.v_play_btn);
		okBtn=(Button) mRoot.findViewById(R.id.ok_btn);
		nickNameTv=(TextView) mRoot.findViewById(R.id.nickname_tv);
		yrhTv=(TextView) mRoot.findViewById(R.id.yrh_tv);
		sexIv=(ImageView) mRoot.findViewById(R.id.sex_Iv);
		mMediaPlayer=(VideoView) mRoot.findViewById(R.id.videoview);
		descTv=(TextView) mRoot.findViewById(R.id.desc_tv);
		
		portBtmHolder=new PBtmControllerHolder();
		portBtmHolder.container=(RelativeLayout) mRoot.findViewById(R.id.p_btm_pane_container);
        portBtmHolder.totalTimeTv=(TextView) mRoot.findViewById(R.id.p_total_time);
        portBtmHolder.currentTimeTv=(TextView) mRoot.findViewById(R.id.p_current_time);
        portBtmHolder.videoSeekBar=(SeekBar) mRoot.findViewById(R.id.p_seekbar);
	}
	@Override
	protected void initPaneData() {
		header.headLeftTv.setBackgroundResource(R.drawable.naoli_back);
		header.headLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        doFinishWm();
				PushVideoScreenActivity.this.finish();
			}
		});
		header.headTitleTv.setText("视频闹钟");
		header.headRightTv.setBackgroundResource(R.drawable.videoplay_toprightbutton);
		header.headRightTv.setVisibility(View.GONE);
		header.headRightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		if(ObjTool.isNotNull(pStruct)){
			videoUrl=pStruct.url;
		}else{
			finish();
		}
		// Only URLs ending in mp4, MP4, 3gp or 3GP pass; "a.mp4" plays, while "a.avi" is rejected
		// and the toast shows its extension ".avi".
		if(!ObjTool.isNotNull(videoUrl)||(!videoUrl.endsWith("mp4")&&!videoUrl.endsWith("MP4")
				&&!videoUrl.endsWith("3gp")&&!videoUrl.endsWith("3GP"))){
			if(!ObjTool.isNotNull(videoUrl)){
				AppTool.tsMsg(mContext,"播放地址为空");
				finish();
			}else{
				AppTool.tsMsg(mContext,"闹钟启动不成功，视频文件格式有问题，您播放的格式是："+videoUrl.substring(videoUrl.lastIndexOf(".")));		
				finish();
			}
			isRemove = true;// 窗口还没加上, 只放开电源锁和锁屏
			// Releases the wake lock and keyguard lock already taken in initScreen.
			doFinishWm();
			return;
		}
		
		// The bar works in thousandths of the duration; 30 s into a 120 s video shows progress
		// 250.
		portBtmHolder.videoSeekBar.setMax(1000);
		portBtmHolder.videoSeekBar.setOnSeekBarChangeListener(pSeekVideoListener);
		// Consumes every touch on the control bar so it does not reach the video view, whose touch
		// handler would toggle the bar.
		portBtmHolder.container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mMediaPlayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent evt) {
			    // Toggling only on ACTION_DOWN makes one tap flip visibility once rather than once
			    // per move or up event.
			    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
					if (mShowing) {
						hideBar();
					}else {
						showBar();
				    }
			    }
				return true;
			}
		});
		
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		
		videoBtn.setOnClickListener(click);
		uUser=UserUtil.readUser();
		loadFUser(pStruct.fromUser.id);
		// When the SpUserUtil flag is set, playback waits for the user to press videoBtn instead
		// of starting at once.
		if(!SpUserUtil.getIsDistrib()){
			play(videoUrl);
		}else{
			videoBtn.setVisibility(View.VISIBLE);
		}
		
		descTv.setText("简介:\n"+pStruct.title);
		
		myLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
			        doFinishWm();
					PushVideoScreenActivity.this.finish();
				}
				// Returning false lets the key event continue to other handlers after the overlay
				// is torn down.
				return false;
			}
		});
		// Added last, after every early return, so isRemove still being false means the overlay is
		// attached.
		wm.addView(mRoot, wmlay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        doFinishWm();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	void initScreen(){
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mKeyguardManager=(KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		System.out.println("Bact---------is on");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// full-screen overlay window added on top of other apps
		wmlay = new WindowManager.LayoutParams();
		// The later assignment of TYPE_PHONE replaces this type, and that is the type addView
		// receives.
		wmlay.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		wmlay.format = PixelFormat.RGBA_8888;
		wmlay.gravity = Gravity.CENTER;
		// Touches outside the window pass to windows behind it; with both sizes set to FILL_PARENT
		// the overlay covers the screen.
		wmlay.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmlay.x = 0;
		wmlay.y = 0;
		wmlay.width = WindowManager.LayoutParams.FILL_PARENT;
		wmlay.height = WindowManager.LayoutParams.FILL_PARENT;
		wmlay.type=WindowManager.LayoutParams.TYPE_PHONE;
		invokeLock();
	}
	
	/**
	 * Shows name, falling back to nickName when name is missing; the save button appears only when
	 * the sender's id differs from the local user's id.
	 */
	void fillFUserPane(){
		if(ObjTool.isNotNull(fUser)){
			if(ObjTool.isNotNull(fUser.name)){
				nickNameTv.setText(fUser.name);
			}else{
				nickNameTv.setText(fUser.nickName);
			}
			yrhTv.setText("闹闹号："+fUser.iyrNum);
			OUtil.setSexImg(fUser, sexIv);
			if(!fUser.id.equals(uUser.id)){
				okBtn.setVisibility(View.VISIBLE);
				okBtn.setOnClickListener(click);
			}
		}
	}
	
	
	/**
	 * Asynchronous: the pane is filled in onSuccess from the first result object, and onError
	 * toasts the first error object.
	 */
	void loadFUser(String fUserID){
		showProgressDialog("");
		new UserInfoTask(new NetCallBack() {
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					fUser=(User) obj[0];
					fillFUserPane();
				}
			}
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}
		}).execute(fUserID);
	}
	
	/**
	 * Every message first dismisses any progress dialog; SHOW_PROGRESS re-posts itself each second
	 * only while the bar is shown, not being dragged and the video is playing.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case SHOW_PROGRESS:
				setProgress();
				if(!mDragging && mShowing && mMediaPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					handler.sendMessageDelayed(msg, 1000);
				}
				break;
			case HIDE_PROGRESS_P:
				hideBar();
				break;
			}
		};
		
	};
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		DLog.d(tag, "--------onPrepared---------");
		videoBtn.setVisibility(View.GONE);
		mMediaPlayer.start();
		showBar();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int whatError, int extra) {
		try{
	        doFinishWm();
			finish();
		}catch (Exception e) {
		}
		switch (whatError) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        	AppTool.tsMsg(mContext,"播放视频失败,错误码("+ whatError +","+extra+")");
        	exit();
        	break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN :
        	AppTool.tsMsg(mContext,"播放视频失败,错误码("+ whatError +","+extra+")");	
        	exit();
            break;
        default:
        	AppTool.tsMsg(mContext,"播放视频失败,错误码("+ whatError +","+extra+")");
        	exit();
        	break;
		}
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		videoBtn.setVisibility(View.VISIBLE);
		doPlayClick();
	}
	
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
	        case R.id.v_play_btn:
	        	doPlayClick();
	        	break;
	        // Saves the pushed video to the current user's list; the video URL also stands as the
	        // thumbnail, and the sender's signature becomes the description.
	        case R.id.ok_btn:
	        	HashMap<String,Object> map=new HashMap<String, Object>();
				map.put("User", uUser.id);
				map.put("url", videoUrl);
				map.put("thumbnailsUrl", videoUrl);
				map.put("type", "video");
				map.put("description", pStruct.fromUser.signature);
				addVideoToServer(map);
	        	break;
			}
		}
	};
	private void doPlayClick(){
		if(ObjTool.isNotNull(videoUrl)){
			play(videoUrl);
			mMediaPlayer.setVisibility(View.VISIBLE);
			videoBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * setVideoURI starts preparation asynchronously; actual start happens in onPrepared.
	 */
	void play(String videoPath){
		DLog.d(tag, "videoPath:::"+videoPath);
		if(ObjTool.isNotNull(videoPath)){
			Uri uri = Uri.parse(videoPath);
			mMediaPlayer.setVideoURI(uri);
			mMediaPlayer.requestFocus();
		}
	}
	
	/**
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the lock has no timeout and stays
	 * held until doFinishWm releases it, as does the disabled keyguard.
	 */
	public void invokeLock() {
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		Log.i("Log : ", "------>mKeyguardLock");
		mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
		mKeyguardLock.disableKeyguard();
	}
	
	boolean mShowing = false;
	/**
	 * Maps position onto the 0..1000 bar: 45 s of 180 s gives 1000*45000/180000 = 250; buffering
	 * is a percentage, so 45% becomes secondary progress 450. Returns the position in
	 * milliseconds, or 0 while dragging.
	 */
	private long setProgress() {
        if (mMediaPlayer == null || mDragging) {
            return 0;
        }
        long position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        int percent = mMediaPlayer.getBufferPercentage();
        if (portBtmHolder.videoSeekBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                portBtmHolder.videoSeekBar.setProgress((int) pos);
            }
            if(percent>0){
                portBtmHolder.videoSeekBar.setSecondaryProgress(percent * 10);
            }
        }

        if (portBtmHolder.totalTimeTv != null){
        	portBtmHolder.totalTimeTv.setText(StringTool.stringForTime(duration));
        }
        if (portBtmHolder.currentTimeTv != null){
        	portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(position));
        }
        return position;
    }
	/**
	 * Removing pending SHOW_PROGRESS messages ends the once-a-second refresh loop.
	 */
	private void hideBar() {
		mShowing = false;
		handler.removeMessages(SHOW_PROGRESS);
		portBtmHolder.container.setVisibility(View.GONE);
	}

	/**
	 * Each call restarts the 3-second hide timer, so repeated taps keep the bar visible.
	 */
	private void showBar() {
		mShowing = true;
		portBtmHolder.container.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(SHOW_PROGRESS);
        handler.removeMessages(HIDE_PROGRESS_P);
        handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
	}
	
	/**
	 * Holds the bottom control bar's views, filled in findViews.
	 */
	class PBtmControllerHolder{
		RelativeLayout container;
		TextView totalTimeTv,currentTimeTv;
		SeekBar videoSeekBar;
	}
	
	private SeekBar.OnSeekBarChangeListener pSeekVideoListener  = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
            handler.removeMessages(SHOW_PROGRESS);
    		handler.removeMessages(HIDE_PROGRESS_P);
		}
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Only the time label follows the drag; the seek is made on release. With a 200000 ms
			// video, progress 500 shows 100000 ms.
			long duration = mMediaPlayer.getDuration();
			long newposition = (duration * progress) / 1000L;
			if (portBtmHolder.currentTimeTv != null) {
				portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(newposition));
			}
		}
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			long duration = mMediaPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / 1000L;
			// VideoView seeks in int milliseconds, so the long result is narrowed here.
			mMediaPlayer.seekTo( (int) newposition);
			mDragging = false;
			handler.sendEmptyMessage(SHOW_PROGRESS);
            handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
		}
	};
	
	/**
	 * On success the overlay and activity are closed before the toast; on error the screen stays
	 * open so the user can retry.
	 */
	private void addVideoToServer(HashMap<String, Object> map){
		showProgressDialog("保存中...");
		new UserVideoAddTask(new NetCallBack() {
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					doFinishWm();
					PushVideoScreenActivity.this.finish();
					AppTool.tsMsg(mContext, "保存成功");
				}
			}
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}
		}).execute(map);
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "-----onStop--------------");
		stop();
		super.onStop();
	}
	/**
	 * stopPlayback is called only while playing; progress messages are removed in any case.
	 */
	private void stop(){
		handler.removeMessages(SHOW_PROGRESS);
		if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
			mMediaPlayer.stopPlayback();
		}
	}
	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}
}
