/*
 * Edits which viewers may see the logged-in user's albums, videos and audio, with an "all" and a
 * "friends" toggle for each kind. The toggles start from the cached user. onCheckedChanged keeps
 * each pair consistent so that "all" on implies "friends" on. Submit sends all eight privacy
 * fields. The six toggles come from the screen and the friend-verification and search values from
 * the cache. On success it saves the returned user and closes; on error it shows a toast and stays
 * open.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.UserPrivacyEditTask;
import com.brinovio.common.CommonData;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

public class UserPrivacyIndexActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	ToggleButton albumAllTb;
	ToggleButton albumFriendTb;
	ToggleButton videoAllTb;
	ToggleButton videoFriendTb;
	ToggleButton audioAllTb;
	ToggleButton audioFriendTb;
	User user;
	private ImageButton imgLeft;
	private ImageButton imgRight;
	private TextView tvCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_privacy_grzy);
		init();
	}

	@Override
	void init() {
		TAG = "PrivacyJhyActivity";
		mContext = this;
		findViews();
		// findViews must run first: it binds the toggles and attaches the listeners, so the
		// setChecked calls in initPaneData also pass through the pair rules.
		initPaneData();
	}

	@Override
	public void initPaneData() {
		// Kept in a field because submit reuses its id and its two add-friend flags.
		user = UserUtil.readUser();
		albumAllTb.setChecked(user.pAlbumViewAll);
		albumFriendTb.setChecked(user.pAlbumViewFriend);
		videoAllTb.setChecked(user.pVideoViewAll);
		videoFriendTb.setChecked(user.pVideoViewFriend);
		audioAllTb.setChecked(user.pAudioViewAll);
		audioFriendTb.setChecked(user.pAudioViewFriend);
	}

	@Override
	protected void findViews() {
		albumAllTb = (ToggleButton) findViewById(R.id.album_view_all_tb);
		albumFriendTb = (ToggleButton) findViewById(R.id.album_view_friend_tb);
		videoAllTb = (ToggleButton) findViewById(R.id.video_view_all_tb);
		videoFriendTb = (ToggleButton) findViewById(R.id.video_view_friend_tb);
		audioAllTb = (ToggleButton) findViewById(R.id.audio_view_all_tb);
		audioFriendTb = (ToggleButton) findViewById(R.id.audio_view_friend_tb);
		albumAllTb.setOnCheckedChangeListener(this);
		albumFriendTb.setOnCheckedChangeListener(this);
		videoAllTb.setOnCheckedChangeListener(this);
		videoFriendTb.setOnCheckedChangeListener(this);
		audioAllTb.setOnCheckedChangeListener(this);
		audioFriendTb.setOnCheckedChangeListener(this);

		tvCenter = (TextView) findViewById(R.id.title_center);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		imgRight.setVisibility(View.GONE);
		tvCenter.setText("个人主页权限");

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserPrivacyIndexActivity.this.finish();
			}
		});
		Button submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();

			}
		});
	}

	private void submit() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.id);

		CommonData.pricayMapSet(map, "albumsViewAll", albumAllTb.isChecked());
		CommonData.pricayMapSet(map, "albumsViewFriend", albumFriendTb.isChecked());
		CommonData.pricayMapSet(map, "videoViewAll", videoAllTb.isChecked());
		CommonData.pricayMapSet(map, "videoViewFriend", videoFriendTb.isChecked());
		CommonData.pricayMapSet(map, "audioViewAll", audioAllTb.isChecked());
		CommonData.pricayMapSet(map, "audioViewFriend", audioFriendTb.isChecked());
		// These two values are not on this screen, so the cached ones are resent to keep them
		// unchanged.
		CommonData.pricayMapSet(map, "friendVerification", user.pFriVerifaciton);
		CommonData.pricayMapSet(map, "searchAble", user.pCanSearch);

		showProgressDialog();
		new UserPrivacyEditTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				// Saves the response only when it is non-empty; finishing the screen depends on
				// the same check.
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					UserUtil.saveUser(data);
					UserPrivacyIndexActivity.this.finish();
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.album_view_all_tb:
			if (isChecked) {
				albumFriendTb.setChecked(isChecked);
			}
			break;
		case R.id.album_view_friend_tb:
			if (!isChecked) {
				albumAllTb.setChecked(false);
			}
			break;
		case R.id.video_view_all_tb:
			if (isChecked) {
				videoFriendTb.setChecked(isChecked);
			}
			break;
		case R.id.video_view_friend_tb:
			if (!isChecked) {
				videoAllTb.setChecked(false);
			}
			break;
		case R.id.audio_view_all_tb:
			if (isChecked) {
				audioFriendTb.setChecked(isChecked);
			}
			break;
		case R.id.audio_view_friend_tb:
			if (!isChecked) {
				audioAllTb.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

}
