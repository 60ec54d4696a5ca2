/*
 * Shows a centered profile card for a given user, built from the naoni_popwindow layout, and
 * handles every tap on it. The constructor reads the signed-in user and the cached friend map
 * before initView fills the views, so both must be available when the dialog is created. When the
 * card shows the signed-in user, taps on name, sex and signature open editors or send changes
 * through UserInfoModifyTask, and the saved results are written back into the card; for other
 * users those taps only toast. Other taps start activities with the shown user as an extra, post a
 * block request, or send a friend request by number.
 */
package com.brinovio.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.naoni.TackPhotoActivity;
import com.brinovio.activity.rqb.MyTalkActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.FriendAddByNumTask;
import com.brinovio.async.UserInfoModifyTask;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.util.DpUtils;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

/**
 * Acts as the click listener for every view it wires up, so onClick branches on the view id rather
 * than on separate listener objects.
 */
public class NaoNiDialog extends Dialog implements View.OnClickListener {

	private ImageView imgVideo;
	private ImageView imgAudio;
	private ImageView imgPic;
	private TextView imgSendmsg;
	private TextView imgAddFriend;
	private TextView imgPinbi;
	private CircleImageView imgHead;
	/**
	 * Signed-in user, read once at construction; used for the self checks in initView, the
	 * friend-cache key and the block and friend requests.
	 */
	private User userMe;
	/**
	 * Profile being shown; the editor popups replace it with the stored signed-in user, so later
	 * submits and taps use that user.
	 */
	private User user;
	private TextView tvName;
	private ImageView imgSex;
	private TextView tvSign;
	private TextView tv_naonaohao;// 闹你号
	private LinearLayout btnTimer;
	private LinearLayout imgHuati;

	private String userId = "";
	/**
	 * Cached friends keyed by user id; only consulted to decide whether the alarm entry stays
	 * visible.
	 */
	private HashMap<String, String> mapFriends;
	private Button buttonOK;
	private Button buttonCancel;
	private TextView msgTv;
	private TextView mTitle;
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindowNickName;
	/**
	 * Progress dialog created on first use and shared by the profile-edit and friend-request
	 * calls.
	 */
	private ProgressDialog pBar;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp = null;
	private Activity mContext;
	/**
	 * Separate progress dialog used only by the block request.
	 */
	private ProgressDialog pDialog;
	/**
	 * Content of the most recently inflated editor popup.
	 */
	private View view;
	/**
	 * Root of the card; the editor popups are anchored to it.
	 */
	private View layout;

	public NaoNiDialog(Activity context, User data) {
		super(context, R.style.Theme_dialog);
		mContext = context;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout params are not applied; the window
		// attributes set below decide the card's size.
		layout = inflater.inflate(R.layout.naoni_popwindow, null);
		userMe = UserUtil.readUser();
		user = data;

		// The cache key joins the friends-list path with the signed-in id, so each account reads
		// its own friend map; initView calls containsKey on it, so it must be loaded first.
		mapFriends = CacheFriendsList
				.gLocalFriendMap(ServerPath.FRIENDS_LIST_PATH + userMe.id);
		initView(layout, data);
		setContentView(layout);

		// Window attributes are changed after setContentView: centered, no dimming behind the
		// card, full opacity, and content height.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;// 对话框的位置
		lp.dimAmount = 0.0f;// 屏幕背景透明度
		lp.alpha = 1.0f;// 对话框透明度
		// Multiplying before dividing keeps integer division from losing more than the fraction: a
		// 1080 px wide screen gives 1080 * 3 / 4 = 810 px.
		lp.width = getSCreenWidth() * 3 / 4;
		lp.height = LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

	}

	private void initView(View layout, User data) {
		// A tap outside the card closes it.
		setCanceledOnTouchOutside(true);
		imgHead = (CircleImageView) layout.findViewById(R.id.img_head);
		tvName = (TextView) layout.findViewById(R.id.tv_name);
		imgSex = (ImageView) layout.findViewById(R.id.img_sex);
		tvSign = (TextView) layout.findViewById(R.id.tv_sign);
		btnTimer = (LinearLayout) layout.findViewById(R.id.btn_timer);
		tv_naonaohao = (TextView) layout.findViewById(R.id.tv_naonaohao);

		// The avatar is loaded by the application's image loader with its shared head options and
		// listener.
		CustomApplication.instance.getImageLoader()
				.displayImage(user.avatar, imgHead, CustomApplication.optionsHead,
						CustomApplication.afdListener);

		userId = user.id;

		// Only ids present in the friend map keep the alarm-setting button; for anyone else it is
		// removed from the layout.
		if (!mapFriends.containsKey(userId)) {// 不是好友,隐藏闹钟设置入口
			btnTimer.setVisibility(View.GONE);
		}
		tvSign.setOnClickListener(this);
		tvName.setText(user.nickName == null ? "" : user.nickName);
		tvSign.setText(user.signature == null ? "" : user.signature);

		// 设置闹你号
		if (StringUtil.isNullOrEmpty(user.iyrNum)) {
			tv_naonaohao.setText("闹你号：");
			if (!StringUtil.isNullOrEmpty(user.systemNum)) {
				tv_naonaohao.setText("闹你号：" + user.systemNum);
			} else {
				tv_naonaohao.setText("闹你号：" + user.id);
			}
		} else {
			tv_naonaohao.setText("闹你号：" + user.iyrNum);
		}

		// Only the exact value "f" selects the female icon; any other value, null included, shows
		// the male icon.
		if ("f".equals(user.male)) {
			imgSex.setImageResource(R.drawable.naoli_female);
		} else {
			imgSex.setImageResource(R.drawable.naoli_male);
		}

		imgSex.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvSign.setOnClickListener(this);

		imgVideo = (ImageView) layout.findViewById(R.id.img_video);
		imgAudio = (ImageView) layout.findViewById(R.id.img_audio);
		imgPic = (ImageView) layout.findViewById(R.id.img_pic);
		imgVideo.setOnClickListener(this);
		imgAudio.setOnClickListener(this);
		imgPic.setOnClickListener(this);

		imgSendmsg = (TextView) layout.findViewById(R.id.img_sendmsg);
		imgAddFriend = (TextView) layout.findViewById(R.id.img_addfriend);
		imgPinbi = (TextView) layout.findViewById(R.id.img_pinbi);

		imgHuati = (LinearLayout) layout.findViewById(R.id.img_huati);
		// On one's own card, messaging, adding, blocking and the topics entry are removed; their
		// listeners are still set below, but gone views receive no taps.
		if (userMe.id.equals(user.id)) {
			imgSendmsg.setVisibility(View.GONE);
			imgAddFriend.setVisibility(View.GONE);
			imgPinbi.setVisibility(View.GONE);
			imgHuati.setVisibility(View.GONE);
		}
		imgSendmsg.setOnClickListener(this);
		imgAddFriend.setOnClickListener(this);
		imgPinbi.setOnClickListener(this);

		btnTimer.setOnClickListener(this);

		imgHead.setOnClickListener(this);
		imgHuati.setOnClickListener(this);
	}

	/**
	 * Reads the default display's width in pixels through WindowManager; the constructor sizes the
	 * dialog from it.
	 */
	public int getSCreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	public int getSCreenHeight() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		return height;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		msgTv.setText(message);
	}

	public void setPositiveButton(String text,
			View.OnClickListener onClickListener) {
		buttonOK.setText(text);
		buttonOK.setOnClickListener(onClickListener);
		buttonOK.setVisibility(View.VISIBLE);
	}

	public void setPositiveButtonParams(LinearLayout.LayoutParams params) {
		buttonOK.setLayoutParams(params);
	}

	public void setNegativeButton(String text,
			View.OnClickListener onClickListener) {
		buttonCancel.setText(text);
		buttonCancel.setOnClickListener(onClickListener);
		buttonCancel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Owner-only edits compare against a fresh UserUtil.readUser() on each tap, not against
		// the userMe read at construction.
		switch (v.getId()) {
		// Audio, video and picture taps all open the same activity with the shown user and a type
		// extra: 0 for video, 1 for audio, 2 for picture.
		case R.id.img_audio:
			Intent intent1 = new Intent(mContext, VideoBitterMainActivity.class);
			intent1.putExtra("type", 1);
			intent1.putExtra("user", user);
			mContext.startActivity(intent1);
			break;
		case R.id.img_head:
			if (UserUtil.readUser().id.equals(user.id)) {
				Intent intentImg = new Intent(mContext, TackPhotoActivity.class);
				mContext.startActivity(intentImg);
			} else {
				Toast.makeText(mContext, "您没权限修改他人头像", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tv_name:
			if (UserUtil.readUser().id.equals(user.id)) {
				// The popup is rebuilt on every tap, because a successful submit dismisses it and
				// sets the field to null.
				initPopupWindow_Nickname(R.layout.naoni_fix_sign);
				showPopupWindow_nickname(layout);
			} else {
				Toast.makeText(mContext, "您没权限修改他人昵称", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.img_sex:
			if (UserUtil.readUser().id.equals(user.id)) {
				doFixSex();
			} else {
				Toast.makeText(mContext, "您没权限修改他人性别", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.tv_sign:
			if (UserUtil.readUser().id.equals(user.id)) {
				showWindowFixSingn();
			} else {
				Toast.makeText(mContext, "您没权限修改他人签名", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.img_video:
			Intent intent0 = new Intent(mContext, VideoBitterMainActivity.class);
			intent0.putExtra("type", 0);
			intent0.putExtra("user", user);
			mContext.startActivity(intent0);
			break;
		case R.id.img_pic:
			Intent intent2 = new Intent(mContext, VideoBitterMainActivity.class);
			intent2.putExtra("type", 2);
			intent2.putExtra("user", user);
			mContext.startActivity(intent2);
			break;

		case R.id.img_sendmsg:
			// This check ignores case, unlike the equals used in initView to hide the button.
			if (userMe.id.equalsIgnoreCase(user.id)) {
				Toast.makeText(mContext, "不能和自己聊天", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(mContext, ChatActivity2.class);
			intent.putExtra("user", user);
			mContext.startActivity(intent);
			break;
		case R.id.img_addfriend:
			addFriend();
			break;
		case R.id.img_pinbi:
			doPinBi();
			break;
		case R.id.img_huati:
			Intent intent3 = new Intent(mContext, MyTalkActivity.class);
			intent3.putExtra("user", user);
			mContext.startActivity(intent3);
			break;

		case R.id.btn_timer:
			Intent intentTimer = new Intent(mContext,
					NaoNaoSettingActivity.class);
			intentTimer.putExtra("user", user);
			mContext.startActivity(intentTimer);
			break;
		}

	}

	/**
	 * Posts the signed-in id as uid and the shown id as tid to the block endpoint. Any non-empty
	 * response body counts as success, which toasts and closes the card; an empty body or a
	 * transport failure toasts failure and leaves the card open.
	 */
	protected void doPinBi() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userMe.id);
		params.addBodyParameter("tid", user.id);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ServerPath.BLACK_ADD_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Created on the first request and reused on later ones.
						if (pDialog == null) {
							pDialog = new ProgressDialog(mContext);
							pDialog.setMessage("提交中..");
						}

						pDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (pDialog != null)
							pDialog.dismiss();
						Toast.makeText(mContext, "屏蔽失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pDialog != null)
							pDialog.dismiss();

						LogUtils.e("responseInfo==" + responseInfo);
						if (StringUtil.isNullOrEmpty(responseInfo.result)) {
							Toast.makeText(mContext, "屏蔽失败", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, "屏蔽成功", Toast.LENGTH_SHORT)
									.show();
							dismiss();
						}
					}

				});
	}

	/**
	 * Builds the nickname editor from the given layout at two thirds of the width DpUtils reports
	 * (e.g. 1080 gives 720). It is focusable so the text field can take input, and outside taps
	 * close it.
	 */
	private void initPopupWindow_Nickname(int resId) {
		view = ((LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				resId, null);
		mPopupWindowNickName = new PopupWindow(view,
				DpUtils.getScreenWidth(mContext) * 2 / 3,
				LayoutParams.WRAP_CONTENT);
		mPopupWindowNickName.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.conner_naoni_balck));
		mPopupWindowNickName.setOutsideTouchable(true);
		mPopupWindowNickName.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindowNickName.update();
		mPopupWindowNickName.setTouchable(true);
		mPopupWindowNickName.setFocusable(true);

		TextView tvHint = (TextView) view.findViewById(R.id.tv_title_hint);
		tvHint.setText("修改昵称");
		Button btn = (Button) view.findViewById(R.id.btn_send);
		final EditText contentEt = (EditText) view.findViewById(R.id.et_content);
		// Prefills from the stored signed-in user and makes that user the dialog's user, so the
		// submit sends its id.
		user = UserUtil.readUser();
		contentEt.setText(user.nickName == null ? "" : user.nickName);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed first, so whitespace-only text is rejected the same as empty
				// text.
				String content = contentEt.getText().toString().trim();
				if (StringUtil.isNullOrEmpty(content)) {
					Toast.makeText(mContext, "请先输入昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				submitUserNickName(content);
			}
		});
	}

	private void showPopupWindow_nickname(View view) {
		// 显示popwindow
		if (!mPopupWindowNickName.isShowing()) {
			mPopupWindowNickName.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Sends the id and the new nickname through UserInfoModifyTask. On success the returned User
	 * is saved and its nickname shown, and the popup is dismissed and cleared; on error the first
	 * result is toasted as text.
	 */
	private void submitUserNickName(String sign) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);
		map.put("nickname", sign);
		if (pBar == null) {
			pBar = new ProgressDialog(mContext);
			pBar.setMessage("数据提交中..");
		}
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				if (pBar != null)
					pBar.dismiss();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					tvName.setText(data.nickName);
					if (mPopupWindowNickName != null) {
						mPopupWindowNickName.dismiss();
						mPopupWindowNickName = null;
					}
				}
			}

			@Override
			public void onError(Object... obj) {
				if (pBar != null)
					pBar.dismiss();
				if (ObjTool.isNotNull(obj)) {
					String error = (String) obj[0];
					AppTool.tsMsg(mContext, error + "");
				}
			}
		}).execute(map);
	}

	/**
	 * Toggles the stored user's sex rather than the card's: "f" becomes "m", and anything else,
	 * null included, becomes "f". The icon is then redrawn from the User the server returns, not
	 * from the value sent.
	 */
	protected void doFixSex() {
		String sex = UserUtil.readUser().male;
		if ("f".equals(sex)) {
			sex = "m";
		} else {
			sex = "f";
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);
		map.put("sex", sex);
		showProgressDialog();
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					if ("f".equals(data.male)) {
						imgSex.setImageResource(R.drawable.naoli_female);
					} else {
						imgSex.setImageResource(R.drawable.naoli_male);
					}
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					String error = (String) obj[0];
					AppTool.tsMsg(mContext, error + "");
				}
			}
		}).execute(map);
	}

	/**
	 * Creates the shared progress dialog on first use, then shows it on each call.
	 */
	private void showProgressDialog() {
		if (pBar == null) {
			pBar = new ProgressDialog(mContext);
			pBar.setMessage("数据提交中..");
		}
		pBar.show();

	}

	/**
	 * Does nothing when no progress dialog has been created yet.
	 */
	private void dismissProgressDialog() {
		if (pBar != null)
			pBar.dismiss();
	}

	/**
	 * Signature editing uses the same naoni_fix_sign layout and centers its popup on the card.
	 */
	protected void showWindowFixSingn() {
		initPopupWindow(R.layout.naoni_fix_sign);
		showPopupWindow(layout);

	}

	/**
	 * Same setup as the nickname editor, but kept in mPopupWindow, prefilled with the stored
	 * signature, and with no title hint set.
	 */
	private void initPopupWindow(int resId) {
		view = ((LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				resId, null);
		mPopupWindow = new PopupWindow(view,
				DpUtils.getScreenWidth(mContext) * 2 / 3,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.conner_naoni_balck));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		Button btn = (Button) view.findViewById(R.id.btn_send);
		final EditText contentEt = (EditText) view.findViewById(R.id.et_content);
		user = UserUtil.readUser();
		contentEt.setText(user.signature == null ? "" : user.signature);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString().trim();
				if (StringUtil.isNullOrEmpty(content)) {
					Toast.makeText(mContext, "请先输入签名", Toast.LENGTH_SHORT).show();
					return;
				}
				submitUserSign(content);
			}
		});

	}

	private void showPopupWindow(View view) {
		// 显示popwindow
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * On success the returned User is saved, its signature shown, and the popup dismissed and
	 * cleared so the next tap builds a new one; on error the first result is toasted.
	 */
	private void submitUserSign(String sign) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);
		map.put("signature", sign);
		showProgressDialog();
		new UserInfoModifyTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					tvSign.setText(data.signature);
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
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

	/**
	 * 根据 用户号 加好友
	 * 
	 * */
	void addFriend() {
		// Passes the signed-in id and the shown user's iyrNum to FriendAddByNumTask. Success and
		// error both toast the first result, and the card stays open either way.
		showProgressDialog();
		new FriendAddByNumTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(userMe.id, user.iyrNum);
	}

}
