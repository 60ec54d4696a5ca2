/*
 * Shows a compact profile of another user, named by the "fUserID" intent extra, and offers actions
 * that depend on the screen that opened it. Loading runs as a chain. initPaneData starts the
 * authorize request. Its success calls filterView, which starts the user-info request and shows
 * the album, audio and video rows allowed by the returned permissions. That request's success
 * fills the pane through freshUserPane. Until the chain completes, fUser stays null, so onClick
 * turns away the buttons that need it. The block and add-friend requests both send the logged-in
 * user's id, read from UserUtil.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.PhoneUtil;
import com.o.util.TranTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.AuthorizeGetTask;
import com.brinovio.async.BlackAddTask;
import com.brinovio.async.FriendAddByNumTask;
import com.brinovio.async.UserInfoTask;
import com.brinovio.common.FromFlag;
import com.brinovio.model.AuthorizeStruct;
import com.brinovio.model.User;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserUtil;

public class UserInfoSimpleActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout videoCon;
	RelativeLayout audioCon;
	RelativeLayout albumCon;
	Button sendMsgBtn;
	Button addFriendBtn;
	Button ringBtn;
	TextView nickNameTv;
	TextView yrhTv;
	TextView qmTv;
	ImageView thumbIv;
	ImageView sexIv;
	ImageView avBgIv;
	/**
	 * Id of the profile being viewed, taken from the intent; it is the key for the authorize and
	 * user-info requests.
	 */
	String fUserID;
	/**
	 * Profile being viewed, filled only by a successful user-info response; it stays null if
	 * either request fails.
	 */
	User fUser;
	/**
	 * Logged-in user read from UserUtil; its id is the first argument of every request sent from
	 * this screen.
	 */
	User uUser;
	TextView l1;
	TextView l2;
	TextView l3;
	/**
	 * Permissions returned by AuthorizeGetTask; filterView reads them once they arrive.
	 */
	AuthorizeStruct authorizeStruct;
	RelativeLayout.LayoutParams defaultLy;
	/**
	 * Screen that opened this one, read from the "FromFlag" extra; 0 when absent, which matches
	 * none of the branches below.
	 */
	int fromFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo_simple);
		init();
	}

	@Override
	void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		videoCon = (RelativeLayout) findViewById(R.id.video_con);
		audioCon = (RelativeLayout) findViewById(R.id.audio_con);
		albumCon = (RelativeLayout) findViewById(R.id.album_con);
		sendMsgBtn = (Button) findViewById(R.id.send_msg_btn);
		addFriendBtn = (Button) findViewById(R.id.add_friend_btn);
		ringBtn = (Button) findViewById(R.id.ring_btn);
		nickNameTv = (TextView) findViewById(R.id.nickname_tv);
		yrhTv = (TextView) findViewById(R.id.yrh_tv);
		qmTv = (TextView) findViewById(R.id.qm_tv);
		l1 = (TextView) findViewById(R.id.l1);
		l2 = (TextView) findViewById(R.id.l2);
		l3 = (TextView) findViewById(R.id.l3);
		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		sexIv = (ImageView) findViewById(R.id.sex_Iv);
		avBgIv = (ImageView) findViewById(R.id.av_bg_iv);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("个人信息");
		fUserID = this.getIntent().getStringExtra("fUserID");
		fromFlag = this.getIntent().getIntExtra("FromFlag", 0);
		uUser = UserUtil.readUser();
		videoCon.setOnClickListener(this);
		audioCon.setOnClickListener(this);
		albumCon.setOnClickListener(this);
		sendMsgBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		ringBtn.setOnClickListener(this);
		// A search result only offers adding a friend. Chat and the friend list offer messaging,
		// the ring setting and the header "block" action. Any other flag leaves all three hidden.
		if (fromFlag == FromFlag.USER_SIMPLEINFO_SEARCH_RESLIST) {
			addFriendBtn.setVisibility(View.VISIBLE);
		} else if (fromFlag == FromFlag.USER_SIMPLEINFO_CHAT || fromFlag == FromFlag.USER_SIMPLEINFO_FRIENDLIST) {
			sendMsgBtn.setVisibility(View.VISIBLE);
			ringBtn.setVisibility(View.VISIBLE);
			header.headRightTv.setVisibility(View.VISIBLE);
			header.headRightTv.setText("拉黑");
			header.headRightTv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					showProgressDialog("拉入黑名单...");
					// Sends the logged-in id and the viewed id. On success the header action is
					// hidden so the same block is not sent twice from this screen; on error it
					// stays available.
					new BlackAddTask(new NetCallBack() {

						public void onSuccess(Object... obj) {
							dismissProgressDialog();
							if (ObjTool.isNotNull(obj)) {
								AppTool.tsMsg(mContext, "" + obj[0]);
								header.headRightTv.setVisibility(View.GONE);
							}
						};

						public void onError(Object... obj) {
							dismissProgressDialog();
							if (ObjTool.isNotNull(obj)) {
								AppTool.tsMsg(mContext, "" + obj[0]);
							}
						};
					}).execute(uUser.id, fUserID);
				}
			});

		}

		// Starts the load chain; the profile fields stay empty until both requests succeed.
		loadAuthorize();
		initDefaultLayoutParams();
	}

	void initDefaultLayoutParams() {
		// The background spans the screen width at a 15:8 ratio; for example, 1080 px wide gives
		// 1080 * 8 / 15 = 576 px high.
		defaultLy = new RelativeLayout.LayoutParams(PhoneUtil.getDMWidth(mContext), PhoneUtil.getDMWidth(mContext) * 8
				/ 15);
		defaultLy.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		defaultLy.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avBgIv.setLayoutParams(defaultLy);
		// Modifies the avatar's existing params from the layout. The 50 is a raw pixel margin, so
		// it is not scaled by density.
		RelativeLayout.LayoutParams btLp = (RelativeLayout.LayoutParams) thumbIv.getLayoutParams();
		btLp.leftMargin = 50;
		btLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btLp.addRule(RelativeLayout.CENTER_VERTICAL);
		thumbIv.setLayoutParams(btLp);
	}

	private void loadAuthorize() {

		showProgressDialog();
		// Asks whether the logged-in user may see the viewed user's media. Only success continues
		// to filterView, so on error the user data is never requested.
		new AuthorizeGetTask(new NetCallBack() {

			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					authorizeStruct = (AuthorizeStruct) obj[0];
					filterView();
				}
			};

			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			};
		}).execute(uUser.id, fUserID);
	}

	private void filterView() {
		// The user-info request is started only after permissions are known, so the pane is never
		// filled before the media rows are decided.
		loadUserData();
		if (authorizeStruct.canViewAlbum) {
			albumCon.setVisibility(View.VISIBLE);
			l1.setVisibility(View.VISIBLE);
		}
		 // The audio row is shown whatever the permissions say; only album and video are gated.
		 audioCon.setVisibility(View.VISIBLE);
		 l2.setVisibility(View.VISIBLE);
		if (authorizeStruct.canViewVideo) {
			 videoCon.setVisibility(View.VISIBLE);
			 l3.setVisibility(View.VISIBLE);
		}
	}

	private void loadUserData() {
		showProgressDialog("刷新用户信息");
		// Loads the viewed user by id alone. On success it stores fUser and refreshes the pane,
		// which also enables the buttons that need fUser.
		new UserInfoTask(new NetCallBack() {

			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					dismissProgressDialog();
					fUser = (User) obj[0];
					freshUserPane();
				}
			};

			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			};
		}).execute(fUserID);
	}

	private void freshUserPane() {
		// Falls back to nickName whenever ObjTool.isNotNull rejects name.
		if (ObjTool.isNotNull(fUser.name)) {
			nickNameTv.setText(fUser.name);
		} else {
			nickNameTv.setText(fUser.nickName);
		}
		yrhTv.setText("闹闹号：" + fUser.iyrNum);
		qmTv.setText("签名： " + fUser.signature);
		OUtil.setSexImg(fUser, sexIv);
		// Both images load through the application's shared image loader: the avatar with the
		// circular-head options and the background with its own options.
		CustomApplication.instance.getImageLoader().displayImage(fUser.thumb, thumbIv,
				CustomApplication.optionsCircleHead, CustomApplication.afdListener);
		CustomApplication.instance.getImageLoader().displayImage(fUser.avatarBackground, avBgIv,
				CustomApplication.optionsAvBg, CustomApplication.afdListener);
	}

	/**
	 * While fUser is null, the ring button always passes the guard. The send-message button passes
	 * unless the screen came from the friend list, because in that case it needs fUser for the
	 * chat bundle. Every other button shows a toast and returns.
	 */
	@Override
	public void onClick(View v) {
		Bundle b;
		// 资料还没载入 (或载入失败) 时, 要用到 fUser 的按钮先不响应
		if (fUser == null && v.getId() != R.id.ring_btn
				&& (v.getId() != R.id.send_msg_btn || FromFlag.USER_SIMPLEINFO_FRIENDLIST == fromFlag)) {
			AppTool.tsMsg(mContext, "未获取到用户信息");
			return;
		}
		switch (v.getId()) {
		case R.id.video_con:
			b = new Bundle();
			b.putSerializable("user", fUser);
			b.putInt("fromFlag", FromFlag.USER_VIDEO_F_USERINFO_SIMPLE);
			TranTool.toAct(mContext, UserVideoActivity.class, b);
			break;
		case R.id.audio_con:
			b = new Bundle();
			b.putSerializable("user", fUser);
			b.putInt("fromFlag", FromFlag.USER_AUDIO_F_USERINFO_SIMPLE);
			TranTool.toAct(mContext, UserAudioActivity.class, b);
			break;
		case R.id.send_msg_btn:
			// Only from the friend list does this open the chat for this user, clearing activities
			// above it. From any source the screen then finishes.
			if (FromFlag.USER_SIMPLEINFO_FRIENDLIST== fromFlag) {
				b = new Bundle();
				b.putSerializable("user", fUser);
				TranTool.toActClearTop(mContext, ChatActivity2.class, b);
			}
			finish();
			break;
		case R.id.add_friend_btn:
			addFriend();
			break;
		case R.id.album_con:
			b = new Bundle();
			b.putSerializable("user", fUser);
			b.putInt("fromFlag", FromFlag.USER_ALBUM_F_USERINFO_SIMPLE);
			TranTool.toAct(mContext, UserAlbumsActivity.class, b);
			break;
		case R.id.ring_btn:
			 b = new Bundle();
			 b.putSerializable("user", fUser);
			 TranTool.toAct(mContext, NaoNaoSettingActivity.class, b);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the logged-in id and the viewed user's number. It finishes the screen only on a
	 * success that carries a message; errors only show a toast.
	 */
	void addFriend() {
		showProgressDialog("请求发送中...");
		new FriendAddByNumTask(new NetCallBack() {

			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
					finish();
				}
			};

			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			};
		}).execute(uUser.id, fUser.iyrNum);
	}

}
