/*
 * Shows the user's profile page, with name, number, signature, sex icon, head image and a wide
 * background image, and links to the video, audio, album, signature and basic-info screens. The
 * user comes from the intent extra "user" when the "form" extra is "welcome" and that extra is not
 * null; otherwise it comes from local storage. freshUserPane repeats that choice on every resume
 * so saved edits appear. Changing the background goes from the popup to the inherited camera or
 * gallery picker, then donePhoto, upload and a modify request. The saved response then refreshes
 * the pane.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.PhoneUtil;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserInfoModifyTask;
import com.brinovio.async.UserInfoTask;
import com.brinovio.common.FromFlag;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.util.OUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowSelectPic;

import java.util.HashMap;

public class UserInfoActivity extends AbstractPhotoActivity implements
		View.OnClickListener {
	RelativeLayout qmCon, baseInfoCon, videoCon, audioCon, albumCon;
	TextView nickNameTv, yrhTv, qmTv, upAvBgTv;
	ImageView thumbIv, sexIv, avBgIv;
	RelativeLayout.LayoutParams defaultLy;
	User user;
	PopupWindowSelectPic choosePopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo);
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
		baseInfoCon = (RelativeLayout) findViewById(R.id.baseInfoCon);
		videoCon = (RelativeLayout) findViewById(R.id.video_con);
		audioCon = (RelativeLayout) findViewById(R.id.audio_con);
		qmCon = (RelativeLayout) findViewById(R.id.qm_con);
		albumCon = (RelativeLayout) findViewById(R.id.album_con);

		nickNameTv = (TextView) findViewById(R.id.nickname_tv);
		yrhTv = (TextView) findViewById(R.id.yrh_tv);

		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		sexIv = (ImageView) findViewById(R.id.sex_Iv);
		avBgIv = (ImageView) findViewById(R.id.av_bg_iv);
		upAvBgTv = (TextView) findViewById(R.id.up_av_bg_tv);
		qmTv = (TextView) findViewById(R.id.qm_tv);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("个人信息");
		
		//判断是不是欢迎界面传递的值
		String from = getIntent().getStringExtra("form");
		// Extras are read only in the welcome case, where the caller put a Serializable user; a
		// null user there falls back to storage.
		if ("welcome".equals(from)) {
			user = (User) getIntent().getExtras().get("user");
			if (user == null) {
				Log.i("test", "没有个人信息");
				user = UserUtil.readUser();
			}
		} else {
			user = UserUtil.readUser();
		}

		videoCon.setOnClickListener(this);
		audioCon.setOnClickListener(this);
		qmCon.setOnClickListener(this);
		albumCon.setOnClickListener(this);
		baseInfoCon.setOnClickListener(this);
		upAvBgTv.setOnClickListener(this);
		initDefaultLayoutParams();
	}

	/**
	 * Sizes the background to the full screen width at a 15:8 ratio pinned to the top, e.g. a
	 * width of 1080 gives a height of 1080*8/15 = 576; the upload button is placed at its
	 * bottom-right corner.
	 */
	void initDefaultLayoutParams() {
		defaultLy = new RelativeLayout.LayoutParams(
				PhoneUtil.getDMWidth(mContext),
				PhoneUtil.getDMWidth(mContext) * 8 / 15);
		defaultLy.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		defaultLy.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avBgIv.setLayoutParams(defaultLy);
		RelativeLayout.LayoutParams btLp = (RelativeLayout.LayoutParams) upAvBgTv
				.getLayoutParams();
		btLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		upAvBgTv.setLayoutParams(btLp);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including right after onCreate, so values saved by
		// UserBaseInfoActivity show on returning.
		freshUserPane();
		super.onResume();
	}

	/**
	 * Fetches the user by user.id from the network, so user must already be set; the result is
	 * stored locally and the pane redrawn.
	 */
	private void loadUserData() {
		showProgressDialog("刷新用户信息");
		// 从网络加载
		new UserInfoTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... objs) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(objs)) {
					dismissProgressDialog();

					User u = (User) objs[0];
					user = u;
					UserUtil.saveUser(u);
					freshUserPane();

				}
			}

			@Override
			public void onError(Object... objs) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(objs)) {
					AppTool.tsMsg(mContext, "" + objs[0]);
				}
			}
		}).execute(user.id);
	}

	/**
	 * Re-reads user instead of using the field, so after a save the locally stored copy is shown
	 * unless the screen was opened from welcome.
	 */
	private void freshUserPane() {
		//判断是不是欢迎界面传递的值
		String from = getIntent().getStringExtra("form");
		if ("welcome".equals(from)) {
			user = (User) getIntent().getExtras().get("user");
			if (user == null) {
				Log.i("test", "没有个人信息");
				user = UserUtil.readUser();
			}
		} else {
			user = UserUtil.readUser();
		}

		// The name is shown instead of the nickname whenever ObjTool treats it as non-empty.
		if (ObjTool.isNotNull(user.name)) {
			nickNameTv.setText(user.name);

		} else {
			nickNameTv.setText(user.nickName);
		}
		yrhTv.setText("闹闹号：" + user.iyrNum);
		qmTv.setText("签名： " + user.signature);
		OUtil.setSexImg(user, sexIv);
		CustomApplication.instance.getImageLoader().displayImage(user.thumb,
				thumbIv, CustomApplication.optionsCircleHead,
				CustomApplication.afdListener);
		CustomApplication.instance.getImageLoader().displayImage(
				user.avatarBackground, avBgIv, CustomApplication.optionsAvBg,
				CustomApplication.afdListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_con:
			// Video, audio and album screens get the current user and a FromFlag marking this
			// screen as the caller; basic info and signature are opened without extras.
			Bundle b = new Bundle();
			b.putSerializable("user", user);
			b.putInt("fromFlag", FromFlag.USER_VIDEO_F_USERINFO);

			TranTool.toAct(mContext, UserVideoActivity.class, b);
			break;
		case R.id.audio_con:
			Bundle b1 = new Bundle();
			b1.putSerializable("user", user);
			b1.putInt("fromFlag", FromFlag.USER_AUDIO_F_USERINFO);

			TranTool.toAct(mContext, UserAudioActivity.class, b1);
			break;
		case R.id.baseInfoCon:
			TranTool.toAct(mContext, UserBaseInfoActivity.class);
			break;
		case R.id.up_av_bg_tv:
			showChosPop();
			break;
		case R.id.qm_con:
			TranTool.toAct(mContext, UserSignActivity.class);
			break;
		case R.id.album_con:
			Bundle b3 = new Bundle();
			b3.putSerializable("user", user);
			b3.putInt("fromFlag", FromFlag.USER_ALBUM_F_USERINFO);

			TranTool.toAct(mContext, UserAlbumsActivity.class, b3);
			break;

		default:
			break;
		}
	}

	private void showChosPop() {
		choosePopWin = new PopupWindowSelectPic(this, click);
		// The popup is anchored to the root view R.id.main at bottom center with no offset.
		choosePopWin.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	/**
	 * Handles the popup's two choices, dismissing the popup before the picker starts.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_con:
				dismisPop();
				takePhoto();
				break;
			case R.id.local_img_con:
				dismisPop();
				pickPhoto();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void donePhoto(String photoPath) {
		// There is no crop step here: the picked file is uploaded as it is.
		dismissProgressDialog();
		uploadFile(photoPath);
	}

	/**
	 * Same upload call as the basic-info screen, but the resulting URL goes into a map with the
	 * user id under avatarBackground.
	 */
	void uploadFile(String fullPathName) {
		showProgressDialog("上传文件中");
		new UploadFileTask1(this, new NetCallBack() {

			@Override
			public void onSuccess(Object... objs) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(objs)) {
					String url = ServerPath.IMG_PATH_UPYUN + objs[0].toString();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", user.id);
					map.put("avatarBackground", url);

					submitUserInfo(map);
				} else {
					AppTool.tsMsg(mContext, "上传不成功！");
				}

			}

			@Override
			public void onError(Object... objs) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(objs)) {
					AppTool.tsMsg(mContext, "" + objs[0]);
				}
			}
		}).execute(new String[] { fullPathName,
				StringTool.getLocalFileName(fullPathName), "img" });
	}

	/**
	 * map is sent as given; on success the returned user is saved and the pane redrawn, which
	 * reloads both images.
	 */
	private void submitUserInfo(final HashMap<String, Object> map)
	{
		showProgressDialog("用户信息更新中...");
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... objs) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(objs)) {

					System.out.println("---------------UserInfoModifyTask:onSuccess:"
							+ System.currentTimeMillis());
					User u = (User) objs[0];
					user = u;
					UserUtil.saveUser(u);
					freshUserPane();
				}
			}

			@Override
			public void onError(Object... objs) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(objs)) {
					AppTool.tsMsg(mContext, "" + objs[0]);
				}
			}
		}).execute(map);
	}
}
