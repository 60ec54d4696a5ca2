/*
 * Plays the audio attached to a push message and shows the sender's profile. initPaneData reads a
 * PushStruct from the intent, loads the sender with UserInfoTask and downloads the audio with
 * VoiceDownTask, whose success callback hands the saved file to play(). The sender's profile fills
 * the text views and both images, and the cached friend map of the local user decides whether the
 * add-friend button, the send-message button or neither is shown. A Handler loop mirrors the
 * playback position on a 0–1000 seek bar while the player runs and the user is not dragging. The
 * MediaPlayer is stopped in onStop and released in onDestroy.
 */
package com.brinovio.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.brinovio.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 音频闹钟
 */
public class PushAudioActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Read from the intent extra "pStruct"; when it is null, no user load, download or player
     * creation happens, and mMediaPlayer stays null.
     */
    PushStruct pStruct;
    ImageView thumbIv;
    ImageView avBgIv;
    RelativeLayout.LayoutParams defaultLy;
    Button sendMsgBtn, addFriendBtn;//发消息，加为好友
    TextView nickNameTv;
    TextView yrhTv;
    TextView qmTv;
    PBtmControllerHolder portBtmHolder;

    // 后台传过来的好友
    User fUser;
    /**
     * Id of pStruct.fromUser, passed to UserInfoTask to fetch fUser.
     */
    String fUserID;
    //获取本地用户
    User uUser;

    /**
     * Created only when pStruct is non-null; play(), the progress loop, the seek listener, stop()
     * and onDestroy() all share this one instance.
     */
    MediaPlayer mMediaPlayer;

    boolean mShowing = false;//是否完全显示了
    private final static int HIDE_PROGRESS_P = 0x03df;
    private final static int SHOW_PROGRESS = 0x03de;
    /**
     * Each SHOW_PROGRESS message refreshes the bar and time labels, then posts the next one 1000
     * ms later only while playing and not dragging. The loop therefore ends by itself when
     * playback stops, and play() and onStopTrackingTouch restart it.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case SHOW_PROGRESS:
                    setProgress();
                    if (!mDragging && mMediaPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        handler.sendMessageDelayed(msg, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; while set, setProgress returns
     * early and the loop is not re-posted, so the thumb the user holds is not moved.
     */
    private boolean mDragging;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_audio);
        init();
    }

    @Override
    void init() {
        // Set before findViews because initDefaultLayoutParams reads the display width through
        // mContext.
        mContext = this;
        findViews();
        initPaneData();
    }

    @Override
    protected void findViews() {
        super.findViews();
        sendMsgBtn = (Button) findViewById(R.id.send_msg_btn);
        addFriendBtn = (Button) findViewById(R.id.add_friend_btn);
        nickNameTv = (TextView) findViewById(R.id.nickname_tv);
        yrhTv = (TextView) findViewById(R.id.yrh_tv);
        qmTv = (TextView) findViewById(R.id.qm_tv);
        thumbIv = (ImageView) findViewById(R.id.thumb_iv);
        avBgIv = (ImageView) findViewById(R.id.av_bg_iv);
        portBtmHolder = new PBtmControllerHolder();
        portBtmHolder.container = (RelativeLayout) findViewById(R.id.p_btm_pane_container);
        portBtmHolder.totalTimeTv = (TextView) findViewById(R.id.p_total_time);
        portBtmHolder.currentTimeTv = (TextView) findViewById(R.id.p_current_time);
        portBtmHolder.videoSeekBar = (SeekBar) findViewById(R.id.p_seekbar);
        // Must run after thumbIv and avBgIv are found, since it rewrites their layout params.
        initDefaultLayoutParams();
    }

    @Override
    public void initPaneData() {
        super.initPaneData();
        header.headTitleTv.setText("音频闹钟");
        pStruct = (PushStruct) getIntent().getSerializableExtra("pStruct");
        uUser = UserUtil.readUser();

        // The bar counts in thousandths of the track; setProgress and the seek listener convert
        // between these units and milliseconds using the player's duration.
        portBtmHolder.videoSeekBar.setMax(1000);
        portBtmHolder.videoSeekBar.setOnSeekBarChangeListener(pSeekVideoListener);
        // Returning true consumes touches that reach the container itself, so they don't fall
        // through to views behind the bottom pane.
        portBtmHolder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (ObjTool.isNotNull(pStruct)) {
            fUserID = pStruct.fromUser.id;
            loadUserData();
            if (ObjTool.isNotNull(pStruct.url)) {
                downVoice(pStruct.url);
            }
            mMediaPlayer = new MediaPlayer();
            // Listeners are attached once here; play() reuses this player for each source by
            // resetting it.
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
    }

    /**
     * Sizes the background image to the full display width with a height of 8/15 of that width,
     * e.g. 1080 px wide gives 1080 * 8 / 15 = 576 px tall, pinned to the top and centred.
     */
    void initDefaultLayoutParams() {
        defaultLy = new RelativeLayout.LayoutParams(PhoneUtil.getDMWidth(mContext),
                PhoneUtil.getDMWidth(mContext) * 8 / 15);
        defaultLy.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        defaultLy.addRule(RelativeLayout.CENTER_HORIZONTAL);
        avBgIv.setLayoutParams(defaultLy);

        RelativeLayout.LayoutParams btLp = (RelativeLayout.LayoutParams) thumbIv.getLayoutParams();
        // A margin of 50 raw pixels, not dp, with the thumbnail pinned left and centred vertically
        // in its parent.
        btLp.leftMargin = 50;
        btLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btLp.addRule(RelativeLayout.CENTER_VERTICAL);
        thumbIv.setLayoutParams(btLp);
    }

    /**
     * Sends a one-element URL list to VoiceDownTask; on error the first callback value is shown as
     * a toast.
     */
    private void downVoice(String downUrl) {
        // An empty URL shows a toast and calls finish().
        if (!ObjTool.isNotNull(downUrl)) {
            AppTool.tsMsg(mContext, "音频文件为空,播放失败;");
            finish();

        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(downUrl);
        new VoiceDownTask(new NetCallBack() {
            @Override
            public void onSuccess(Object... obj) {
                dismissProgressDialog();
                if (ObjTool.isNotNull(obj)) {
                    // Plays the file under the audio save path named after the URL's last segment,
                    // e.g. "x/y/clip.amr" gives "clip.amr"; with no slash, lastIndexOf returns -1,
                    // so the whole URL is used as the name.
                    play(FileSavePathHelper.getAudioSavePath() + downUrl.substring(downUrl.lastIndexOf("/") + 1));
                }
            }

            @Override
            public void onError(Object... obj) {
                dismissProgressDialog();
                if (ObjTool.isNotNull(obj)) {
                    AppTool.tsMsg(mContext, "" + obj[0]);
                }
            }
        }).execute(list);
    }

    // 加载好友数据
    private void loadUserData() {
        // Fetches the sender by fUserID; success stores fUser and redraws the profile pane, and
        // failure shows the first callback value.
        showProgressDialog("刷新用户信息");
        new UserInfoTask(new NetCallBack() {
            @Override
            public void onSuccess(Object... obj) {
                dismissProgressDialog();
                if (ObjTool.isNotNull(obj)) {
                    dismissProgressDialog();
                    fUser = (User) obj[0];
                    // freshUserPane dereferences fUser, so it is only reached after a non-null
                    // result.
                    freshUserPane();
                }
            }

            @Override
            public void onError(Object... obj) {
                dismissProgressDialog();
                if (ObjTool.isNotNull(obj)) {
                    AppTool.tsMsg(mContext, "" + obj[0]);
                }
            }
        }).execute(fUserID);
    }

    private void freshUserPane() {
        // Falls back to the mobile number when the nickname is empty.
        if (ObjTool.isNotNull(fUser.nickName)) {
            nickNameTv.setText(fUser.nickName);
        } else {
            nickNameTv.setText(fUser.mobile);
        }
        yrhTv.setText("闹闹号：" + fUser.iyrNum);
        qmTv.setText("签名                        " + fUser.signature);
        CustomApplication.instance.getImageLoader().displayImage(fUser.thumb, thumbIv,
                CustomApplication.optionsCircleHead, CustomApplication.afdListener);
        CustomApplication.instance.getImageLoader().displayImage(fUser.avatarBackground, avBgIv,
                CustomApplication.optionsAvBg, CustomApplication.afdListener);

        // 如果是好友
        HashMap<String, String> map = CacheFriendsList
                .gLocalFriendMap(ServerPath.FRIENDS_LIST_PATH + uUser.id);
        // The friend map is cached under FRIENDS_LIST_PATH plus the local user id; the sender's id
        // being a key picks which button is visible and which one gets the click listener.
        if (map.containsKey(fUser.id)) {
            addFriendBtn.setVisibility(View.GONE);
            sendMsgBtn.setVisibility(View.VISIBLE);
            sendMsgBtn.setOnClickListener(this);
        } else {
            addFriendBtn.setVisibility(View.VISIBLE);
            sendMsgBtn.setVisibility(View.GONE);
            addFriendBtn.setOnClickListener(this);
        }
        // 如果是本人隐藏
        if (uUser.id.equals(fUser.id)) {
            // Runs after the friend check, so it overrides whichever button that branch made
            // visible.
            addFriendBtn.setVisibility(View.GONE);
            sendMsgBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the local user id and the sender's iyrNum; on success it toasts the first result value
     * and closes the activity.
     */
    void addFriend() {
        showProgressDialog("请求发送中...");
        new FriendAddByNumTask(new NetCallBack() {
            @Override
            public void onSuccess(Object... obj) {
                dismissProgressDialog();
                if (ObjTool.isNotNull(obj)) {
                    AppTool.tsMsg(mContext, "" + obj[0]);
                    finish();
                }
            }

            @Override
            public void onError(Object... obj) {
                dismissProgressDialog();
                if (ObjTool.isNotNull(obj)) {
                    AppTool.tsMsg(mContext, "" + obj[0]);
                }
            }
        }).execute(uUser.id, fUser.iyrNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_msg_btn:
                // Passes fUser to ChatActivity under the key "user", then finishes this screen.
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", fUser);
                TranTool.toAct(mContext, ChatActivity.class, bundle);
                finish();
                break;
            case R.id.add_friend_btn:
                addFriend();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "-----onStop--------------");
        stop();
        super.onStop();
    }

    private void stop() {
        // Pending progress messages are removed first, so the loop can't query the player after it
        // is stopped and reset.
        handler.removeMessages(SHOW_PROGRESS);
        // Only a playing player is stopped and reset; otherwise its state is left as it is.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // Null check is needed because the player exists only when a PushStruct was supplied.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Stops any current playback, resets to the idle state that setDataSource requires, then
     * prepares synchronously and starts. The first SHOW_PROGRESS starts the progress loop. Any
     * exception, such as a missing file, is printed and playback does not start.
     */
    void play(String videoPath) {
        if (ObjTool.isNotNull(videoPath)) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(videoPath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                handler.sendEmptyMessage(SHOW_PROGRESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int whatError, int extra) {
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
    }

    //------------------------进度条同步----------------------------
    private private_seek_bar_listener pSeekVideoListener = new private_seek_bar_listener();

    /**
     * Keeps the player and the seek bar in sync: dragging pauses the loop and updates only the
     * time label, and releasing seeks and restarts the loop.
     */
    private class private_seek_bar_listener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Removing the queued messages stops the loop from moving the thumb during the drag.
            mDragging = true;
            // 停掉自己的消息循环
            handler.removeMessages(SHOW_PROGRESS);
            handler.removeMessages(HIDE_PROGRESS_P);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            long duration = mMediaPlayer.getDuration();
            // Converts thousandths back to milliseconds, e.g. progress 250 on a 200000 ms track
            // gives 50000 ms. The product is computed as a long because duration is a long, and
            // only the label changes until the thumb is released.
            long newposition = (progress * duration) / 1000L;
            if (portBtmHolder.currentTimeTv != null)
                portBtmHolder.currentTimeTv.setText(StringTool.stringForTime(newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long duration = mMediaPlayer.getDuration();
            long newposition = (seekBar.getProgress() * duration) / 1000L;
            // The actual seek happens once, on release.
            mMediaPlayer.seekTo((int) newposition);
            // 重新开始消息循环
            mDragging = false;
            // Clearing mDragging before posting lets setProgress and the loop run again.
            handler.sendEmptyMessage(SHOW_PROGRESS);
            handler.sendEmptyMessageDelayed(HIDE_PROGRESS_P, 3000);
        }
    }

    /**
     * Returns the current position in milliseconds, or 0 when there is no player or the user is
     * dragging.
     */
    private long setProgress() {
        long position;
        if (mMediaPlayer == null || mDragging) {
            return 0;
        }
        position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        if (portBtmHolder.videoSeekBar != null) {
            // A zero or negative duration skips the bar update, avoiding a division by zero. E.g.
            // 30000 ms of 120000 ms gives 1000 * 30000 / 120000 = 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                portBtmHolder.videoSeekBar.setProgress((int) pos);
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
     * Groups the bottom playback controls found in findViews, so setProgress and the seek listener
     * reach them through one object.
     */
    class PBtmControllerHolder {
        RelativeLayout container;
        TextView currentTimeTv;
        TextView totalTimeTv;
        SeekBar videoSeekBar;
    }
}
