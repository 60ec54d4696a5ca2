/*
 * Edits two add-friend privacy settings, friend verification and being searchable, for the
 * logged-in user. The toggles start from the cached user. On submit, every privacy field is sent
 * in one request: the two toggles from the screen, the other six from the cache, so media settings
 * are resent unchanged. A successful response is saved as the new cached user. A second task then
 * gets that user and the searchable flag, and the screen closes only when that task succeeds.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.BaiduUserPrivacyEditTask;
import com.brinovio.async.UserPrivacyEditTask;
import com.brinovio.common.CommonData;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;

import java.util.HashMap;

public class UserPrivacyAddFriendActivity extends BaseActivity {
	/**
	 * Cached logged-in user read in findViews; it supplies the starting toggle states, the request
	 * id and the media fields resent on submit.
	 */
	User user;
	ToggleButton canSearRb;
	ToggleButton friVerfationRb;
	private ImageButton imgLeft;
	private ImageButton imgRight;
	private TextView tvCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_privacy_jhy0);
		init();
	}

	@Override
	void init() {
		TAG = "PrivacyJhyActivity";
		mContext = this;
		findViews();
	}

	/**
	 * Left empty; init does not call it, and findViews does the setup here.
	 */
	@Override
	public void initPaneData() {

	}

	@Override
	protected void findViews() {
		friVerfationRb = (ToggleButton) findViewById(R.id.rd_xyz);
		canSearRb = (ToggleButton) findViewById(R.id.rd_ksy);
		user = UserUtil.readUser();
		friVerfationRb.setChecked(user.pFriVerifaciton);
		canSearRb.setChecked(user.pCanSearch);

		tvCenter = (TextView) findViewById(R.id.title_center);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);

		imgRight.setVisibility(View.GONE);
		tvCenter.setText("加好友权限");

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserPrivacyAddFriendActivity.this.finish();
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
		boolean needVeri = friVerfationRb.isChecked();
		boolean canSearch = canSearRb.isChecked();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Each key is set through CommonData.pricayMapSet, so the map holds all eight privacy
		// fields next to the id.
		map.put("id", user.id);

		CommonData.pricayMapSet(map, "friendVerification", needVeri);
		CommonData.pricayMapSet(map, "searchAble", canSearch);
		CommonData.pricayMapSet(map, "albumsViewAll", user.pAlbumViewAll);
		CommonData.pricayMapSet(map, "albumsViewFriend", user.pAlbumViewFriend);
		CommonData.pricayMapSet(map, "videoViewAll", user.pVideoViewAll);
		CommonData.pricayMapSet(map, "videoViewFriend", user.pVideoViewFriend);
		CommonData.pricayMapSet(map, "audioViewAll", user.pAudioViewAll);
		CommonData.pricayMapSet(map, "audioViewFriend", user.pAudioViewFriend);
		showProgressDialog();
		new UserPrivacyEditTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					// Saved before the second task runs, so the cache holds the new settings even
					// if that task fails.
					UserUtil.saveUser(data);
					new BaiduUserPrivacyEditTask(new NetCallBack() {

						@Override
						public void onSuccess(Object... obj) {
							// The progress dialog shown before the first request stays up through
							// both tasks and is dismissed only here or in one of the two error
							// handlers.
							dismissProgressDialog();
							UserPrivacyAddFriendActivity.this.finish();

						}

						@Override
						public void onError(Object... obj) {
							dismissProgressDialog();
							if (ObjTool.isNotNull(obj)) {
								AppTool.tsMsg(mContext, "" + obj[0]);
							}
						}
					}).execute(data, canSearch);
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

}
