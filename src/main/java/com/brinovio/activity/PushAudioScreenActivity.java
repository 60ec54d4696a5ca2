/*
 * Shows a pushed audio alarm from another user in a full-screen overlay above the lock screen and
 * plays its sound. During onCreate, initScreen wakes the screen and disables the keyguard,
 * findViews inflates the layout into mRoot, and initPaneData wires the controls, reads the
 * PushStruct extra, starts the sender's profile fetch and the audio download, then adds mRoot to
 * the WindowManager. A successful download plays the file, onCompletion replays it, and the
 * handler's SHOW_PROGRESS loop refreshes the seek bar each second. The back key, the header back
 * button, the chat button and playback errors call doFinishWm to undo the overlay, wake lock and
 * keyguard.
 */
package com.brinovio.activity;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.o.common.HolderHeader;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.PhoneUtil;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.FriendAddByNumTask;
import com.brinovio.async.UserInfoTask;
import com.brinovio.async.VoiceDownTask;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.push.PushStruct;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.MyLinearLayout;

import java.util.ArrayList;

/**
 * 音频闹钟
 */
public class PushAudioScreenActivity extends BaseActivity implements OnClickListener,OnErrorListener,OnCompletionListener
{
	/**
	 * Looked up from mRoot in findViews and filled by freshUserPane once the sender's profile
	 * arrives.
	 */
	ImageView thumbIv,sexIv,avBgIv;
	TextView nickNameTv,yrhTv,qmTv;
	
	/**
	 * Taken from pStruct.fromUser.id; fUser stays null until UserInfoTask returns, while uUser is
	 * the local user read in initPaneData.
	 */
	String fUserID;
	User fUser,uUser;
	/**
	 * Read from the intent extra "pStruct"; when it is null, no profile is loaded, nothing is
	 * downloaded and no player is created.
	 */
	PushStruct pStruct;
	RelativeLayout.LayoutParams defaultLy;
	
	PBtmControllerHolder portBtmHolder;
	private MyLinearLayout myLayout;
	//*****************
	private WindowManager wm;
	/**
	 * Shown through wm.addView instead of setContentView, so it lives in its own window; isRemove
	 * keeps doFinishWm from removing it twice.
	 */
	private View mRoot;
	private PowerManager pm;
	private WakeLock wakeLock;
	KeyguardManager mKeyguardManager = null;
	private KeyguardLock mKeyguardLock = null;
	private boolean isRemove = false;
	WindowManager.LayoutParams wmlay;
	/**
	 * Message code for the once-a-second progress refresh posted to handler.
	 */
	private static final int SHOW_PROGRESS = 990;
	private static final int HIDE_PROGRESS_P = 991;
	/**
	 * True while the user holds the seek bar; setProgress returns early and the refresh loop does
	 * not reschedule.
	 */
	private boolean mDragging;
	boolean mShowing=false;
	
	/**
	 * Created only when pStruct is present, with this activity as its completion and error
	 * listener.
	 */
	MediaPlayer mMediaPlayer;
	
	/**
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and the keyguard is then
	 * disabled so the overlay is visible. Needs pm and mKeyguardManager set first; both effects
	 * are undone in doFinishWm.
	 */
	public void invokeLock()
	{
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		Log.i("Log : ","------>mKeyguardLock");
		mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
		mKeyguardLock.disableKeyguard();
	}
	
	/**
	 * isRemove is set before removeView, so a second call skips removal; the wake lock is released
	 * only if still held, and stop halts playback and the progress loop.
	 */
	public void doFinishWm()
	{
		if (!isRemove)
		{
			isRemove = true;
			wm.removeView(mRoot);
		}
		
		if (wakeLock!=null && wakeLock.isHeld())
			wakeLock.release();
		
		if (mKeyguardLock != null)
			mKeyguardLock.reenableKeyguard();
		stop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before any content is added; the layout itself goes into the overlay window,
		// not this activity's window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	@Override
	void init()
	{
		// Set first because initDefaultLayoutParams, reached through findViews, reads screen width
		// from mContext.
		mContext = this;
		findViews();
		initPaneData();
	}
	
	@Override
	protected void findViews()
	{
		// Runs first so wm and wmlay exist before initPaneData adds mRoot.
		initScreen();
		mRoot = LayoutInflater.from(this).inflate(R.layout.act_push_audio_screen, null);
		header = new HolderHeader();
		header.headLeftTv = (TextView) mRoot.findViewById(R.id.headLeft);
		header.headTitleTv = (TextView) mRoot.findViewById(R.id.headTitle);
		header.headRightTv = (TextView) mRoot.findViewById(R.id.headRight);
		header.hContainer = (RelativeLayout)mRoot.findViewById(R.id.headRl);
		myLayout = (MyLinearLayout)mRoot.findViewById(R.id.myLayout);
		nickNameTv = (TextView)mRoot.findViewById(R.id.nickname_tv);
		yrhTv = (TextView)mRoot.findViewById(R.id.yrh_tv);
		qmTv = (TextView)mRoot.findViewById(R.id.qm_tv);
		thumbIv = (ImageView)mRoot.findViewById(R.id.thumb_iv);
		avBgIv = (ImageView)mRoot.findViewById(R.id.av_bg_iv);
		sexIv = (ImageView)mRoot.findViewById(R.id.sex_Iv);
		
		portBtmHolder = new PBtmControllerHolder();
		portBtmHolder.container = (RelativeLayout) mRoot.findViewById(R.id.p_btm_pane_container);
		portBtmHolder.totalTimeTv = (TextView) mRoot.findViewById(R.id.p_total_time);
		portBtmHolder.currentTimeTv = (TextView) mRoot.findViewById(R.id.p_current_time);
		portBtmHolder.videoSeekBar = (SeekBar) mRoot.findViewById(R.id.p_seekbar);
		
		initDefaultLayoutParams();
	}
	
	/**
	 * Any message dismisses the progress dialog; SHOW_PROGRESS updates the bar and posts itself
	 * again after 1000 ms only while playing and not dragging, so the loop stops on pause or
	 * completion until play restarts it.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dismissProgressDialog();
			switch (msg.what)
			{
			case SHOW_PROGRESS:
				setProgress();
				if (!mDragging && mMediaPlayer.isPlaying())
				{
					Message message = obtainMessage(SHOW_PROGRESS);
					handler.sendMessageDelayed(message, 1000L);
				}
				break;
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		switch (keyCode)
		{
		// Consumes the back key after tearing down the overlay and lock.
		case KeyEvent.KEYCODE_BACK:
			doFinishWm();
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	void initScreen()
	{
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		System.out.println("Bact---------is on");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Centered, full-size RGBA window; FLAG_NOT_TOUCH_MODAL lets touches outside it reach
		// windows behind.
		wmlay= new WindowManager.LayoutParams();
		wmlay.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		wmlay.format = PixelFormat.RGBA_8888;
		wmlay.gravity = Gravity.CENTER;
		wmlay.flags =WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmlay.x = 0;
		wmlay.y = 0;
		wmlay.width = WindowManager.LayoutParams.FILL_PARENT;
		wmlay.height = WindowManager.LayoutParams.FILL_PARENT;
		// This later assignment replaces TYPE_SYSTEM_ERROR, so the overlay is added as a
		// TYPE_PHONE window.
		wmlay.type = WindowManager.LayoutParams.TYPE_PHONE;
		invokeLock();
	}

	@Override
	public void initPaneData()
	{
		header.headLeftTv.setBackgroundResource(R.drawable.back_btn_selector);
		header.headLeftTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doFinishWm();
				finish();
			}
		});
		header.headTitleTv.setText("音频闹钟");
		pStruct = (PushStruct)getIntent().getSerializableExtra("pStruct");
		
		header.headRightTv.setBackgroundResource(R.drawable.videoplay_toprightbutton);
		header.headRightTv.setVisibility(View.GONE);
		header.headRightTv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
		uUser = UserUtil.readUser();
		// Range 0..1000, so progress is in thousandths of the track; setProgress and the seek
		// listener scale by 1000.
		portBtmHolder.videoSeekBar.setMax(1000);
		portBtmHolder.videoSeekBar.setOnSeekBarChangeListener(pSeekVideoListener);
		// Returning true consumes touches that reach the container itself, keeping them from views
		// underneath.
		portBtmHolder.container.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		if (ObjTool.isNotNull(pStruct))
		{
			fUserID = pStruct.fromUser.id;
			loadUserData();
			if (ObjTool.isNotNull(pStruct.url))
			{
				downVoice(pStruct.url);
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
		}
		
		// Returns false, leaving the key event unconsumed after teardown.
		myLayout.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode==KeyEvent.KEYCODE_BACK)
				{
					doFinishWm();
					finish();
				}
				return false;
			}
		});
		// Added last, once every view is wired; doFinishWm removes it.
		wm.addView(mRoot, wmlay);
	}
	
	void initDefaultLayoutParams()
	{
		// Height is 8/15 of screen width, e.g. 1080 wide gives 1080*8/15 = 576.
		defaultLy = new RelativeLayout.LayoutParams(PhoneUtil.getDMWidth(mContext),PhoneUtil.getDMWidth(mContext)*8/15);
		defaultLy.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		defaultLy.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avBgIv.setLayoutParams(defaultLy);
		
		RelativeLayout.LayoutParams btLp =(RelativeLayout.LayoutParams)thumbIv.getLayoutParams();
		btLp.leftMargin=50;
		btLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btLp.addRule(RelativeLayout.CENTER_VERTICAL);
		thumbIv.setLayoutParams(btLp);
	}
	
	private void downVoice(final String downUrl)
	{
		// A missing URL shows a message and finishes the activity.
		if(!ObjTool.isNotNull(downUrl))
		{
			AppTool.tsMsg(mContext, "音频文件为空,播放失败;");
			finish();
		}
		ArrayList<String> list = new ArrayList<String>();
		list.add(downUrl);
		new VoiceDownTask(new NetCallBack()
		{
			@Override
			public void onSuccess(Object... obj)
			{
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj))
				{
					if(!SpUserUtil.getIsDistrib())
					{
						// Local path is the audio save directory plus the URL's last segment, e.g.
						// ".../voice/abc" gives "abc"; the file plays only when
						// SpUserUtil.getIsDistrib() is false.
						String filePath = FileSavePathHelper.getAudioSavePath() + downUrl.substring(downUrl.lastIndexOf("/") + 1);
						play(filePath);
					}
				}
			}

			@Override
			public void onError(Object... obj)
			{
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj))
					AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(list);
	}
	
	private void loadUserData()
	{
		showProgressDialog("刷新用户信息");
		new UserInfoTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					dismissProgressDialog();
					// The first callback argument is the sender's User; freshUserPane fills the
					// pane from it.
					fUser = (User) obj[0];
					freshUserPane();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj))
					AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(fUserID);
	}
	
	/**
	 * Prefers name and falls back to nickName, then loads avatar and background images and the
	 * local friend cache keyed by FRIENDS_LIST_PATH plus the local user's id.
	 */
	private void freshUserPane()
	{
		if (ObjTool.isNotNull(fUser.name))
			nickNameTv.setText(fUser.name);
		else
			nickNameTv.setText(fUser.nickName);
		OUtil.setSexImg(fUser, sexIv);
		yrhTv.setText("闹闹号："+fUser.iyrNum);
		qmTv.setText("签名                        "+fUser.signature);
		CustomApplication.instance.getImageLoader().displayImage(fUser.thumb, thumbIv, CustomApplication.optionsCircleHead,CustomApplication.afdListener);
		CustomApplication.instance.getImageLoader().displayImage(fUser.avatarBackground, avBgIv, CustomApplication.optionsAvBg,CustomApplication.afdListener);
		CacheFriendsList.gLocalFriendMap(ServerPath.FRIENDS_LIST_PATH + uUser.id);
	}
	
	/**
	 * Sends the local user's id and the sender's iyrNum; on success it shows the returned message
	 * and finishes.
	 */
	void addFriend()
	{
		showProgressDialog("请求发送中...");
		new FriendAddByNumTask(new NetCallBack()
		{
			@Override
			public void onSuccess(Object... obj)
			{
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj))
				{
					AppTool.tsMsg(mContext, obj[0] + "");
					finish();
				}
			}

			@Override
			public void onError(Object... obj)
			{
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj))
					AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(uUser.id, fUser.iyrNum);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Opens ChatActivity with the sender under key "user", then tears down the overlay and
		// lock before finishing.
		case R.id.send_msg_btn:
			Bundle b = new Bundle();
			b.putSerializable("user", fUser);
			TranTool.toActClearTop(mContext, ChatActivity.class, b);
			doFinishWm();
			finish();
			break;

		case R.id.add_friend_btn:
			addFriend();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops playback and the refresh loop; the player itself is released only in onDestroy.
	 */
	protected void onStop()
	{
		Log.d(TAG, "-----onStop--------------");
		stop();
		super.onStop();
	}
	
	/**
	 * Pending SHOW_PROGRESS messages are dropped first so the handler no longer polls the player;
	 * stop and reset run only when it is playing.
	 */
	private void stop()
	{
		handler.removeMessages(SHOW_PROGRESS);
		if (mMediaPlayer!=null&&mMediaPlayer.isPlaying())
		{
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
	}
	
	protected void onDestroy()
	{
		// Release follows stop so the player is halted before its resources go.
		stop();
		if (mMediaPlayer!=null)
			mMediaPlayer.release();
		super.onDestroy();
	}
	
	/**
	 * reset returns the player to idle so setDataSource is legal even after a previous track;
	 * prepare runs synchronously on the local file, and start is followed by the first
	 * SHOW_PROGRESS. Exceptions are only printed.
	 */
	void play(String videoPath)
	{
		if (ObjTool.isNotNull(videoPath))
		{
			try
			{
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(videoPath);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				handler.sendEmptyMessage(SHOW_PROGRESS);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Tears down the overlay first, then shows a message with both error codes for each case and
	 * calls exit; returning true tells MediaPlayer the error was handled, so onCompletion is not
	 * called.
	 */
	@Override
	public boolean onError(MediaPlayer m, int whatError, int extra)
	{
		try
		{
			doFinishWm();
			finish();
		}
		catch (Exception e){}
		switch (whatError)
		{
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			AppTool.tsMsg(mContext, "播放视频失败,错误码("+whatError+","+extra+")");
			exit();
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			AppTool.tsMsg(mContext, "播放视频失败,错误码("+whatError+","+extra+")");
			exit();
			break;
		default:
			AppTool.tsMsg(mContext, "播放视频失败,错误码("+whatError+","+extra+")");
			exit();
			break;
		}
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Rebuilds the same local path as downVoice and plays it again, so the alarm repeats until
		// dismissed.
		play(FileSavePathHelper.getAudioSavePath() + pStruct.url.substring(pStruct.url.lastIndexOf("/") + 1));
	}
	/**
	 * Returns the position in ms, or 0 with no player or while dragging. Example: position 45000,
	 * duration 180000 gives 1000*45000/180000 = 250 on the bar; the duration check avoids dividing
	 * by zero.
	 */
	private long setProgress()
	{
		if (mMediaPlayer==null || mDragging)
			return 0;
		long position = mMediaPlayer.getCurrentPosition();
		long duration = mMediaPlayer.getDuration();
		if (portBtmHolder.videoSeekBar != null)
		{
			if (duration > 0)
			{
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				portBtmHolder.videoSeekBar.setProgress((int) pos);
			}
		}
		if (portBtmHolder.totalTimeTv != null)
		{
			portBtmHolder.totalTimeTv.setText(StringTool.stringForTime(duration));
		}
		if (portBtmHolder.currentTimeTv != null)
		{
			portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(position));
		}
		return position;
	}
	
	private OnSeekBarChangeListener pSeekVideoListener = new OnSeekBarChangeListener()
	{
		@Override
		public void onStartTrackingTouch(SeekBar bar)
		{
			// Stops the refresh loop so it does not move the thumb under the user's finger.
			mDragging = true;
			handler.removeMessages(SHOW_PROGRESS);
			handler.removeMessages(HIDE_PROGRESS_P);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
		{
			// Only previews the time: progress 250 of a 180000 ms track shows 45000 ms without
			// seeking.
			long duration = mMediaPlayer.getDuration();
			long newposition = (duration * progress) / 1000L;
			if (portBtmHolder.currentTimeTv != null)
				portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar)
		{
			long duration = mMediaPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / 1000L;
			// The actual seek happens on release, after which the refresh loop restarts.
			mMediaPlayer.seekTo((int) newposition);
			mDragging = false;
			handler.sendEmptyMessage(SHOW_PROGRESS);
			handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
		}
	};

	/**
	 * Groups the bottom pane's container, seek bar and time labels found in findViews.
	 */
	class PBtmControllerHolder
	{
		RelativeLayout container;
		SeekBar videoSeekBar;
		TextView currentTimeTv, totalTimeTv;
	}
}
