/*
 * Shows the current user's pending friend applications and lets a long press decline one. The list
 * is first filled from an "applyList" intent extra, then init fetches a fresh list for the stored
 * user's id and redraws when it arrives. Declining sends a "no" request through
 * FriendApplyHandleTask and removes the row from the local list.
 */
package com.brinovio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.brinovio.adapter.FriendsApplyListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.FriendApplyHandleTask;
import com.brinovio.async.FriendApplyListTask;
import com.brinovio.model.ApplyFriends;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;

public class FriendApplyListActivity extends BaseActivity {
	ListView listView;
	ArrayList<ApplyFriends> applyList;
	FriendsApplyListAdapter adapter;
	User user;

	/**
	 * 左导航
	 */
	private ImageButton imgLeft;
	private TextView tvCenter;
	private ImageButton imgRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_n_list);
		user = UserUtil.readUser();
		init();
	}

	@Override
	void init() {
		mContext = this;
		findViews();
		initPaneData();
		// Runs after initPaneData, so the intent's list shows first and is then replaced by the
		// server result.
		goApplyList();
	}

	void goApplyList() {
		new FriendApplyListTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// The task's first result is cast unchecked to the application list.
					applyList = (ArrayList<ApplyFriends>) obj[0];
					fillList();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		}).execute(user.id);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();

		header.headTitleTv.setText("好友申请列表");
		applyList = (ArrayList<ApplyFriends>) getIntent().getSerializableExtra(
				"applyList");
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Copied to a final local for use by the dialog's anonymous listener.
				final int delPos = pos;
				DialogHelper.Confirm(mContext, "确定删除?", null, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The item is passed to handle before it is removed, so the
								// request carries its id; removal happens at once, without waiting
								// for the server.
								handle(applyList.get(delPos), "no");
								applyList.remove(delPos);
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Returning false leaves the long press unconsumed.
				return false;
			}

		});
		// If the intent carried no list, this shows the "no data" message even while the server
		// fetch is still pending.
		fillList();
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.listview);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		tvCenter = (TextView) findViewById(R.id.title_center);
		tvCenter.setText("好友申请列表");

		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FriendApplyListActivity.this.finish();
			}
		});
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Welcome2Activity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	void fillList() {
		// A fresh adapter is built on every fill, so it always shows the latest applyList.
		if (ObjTool.isNotNull(applyList)) {
			adapter = new FriendsApplyListAdapter(applyList, mContext);
			listView.setAdapter(adapter);
		} else {
			AppTool.tsMsg(mContext, "无数据...");
		}
	}

	void handle(ApplyFriends applyFriends, String flag) {
		// Shows a message right away instead of a progress dialog; the callbacks still call
		// dismissProgressDialog.
		AppTool.tsMsg(mContext, "处理中,请稍后");
		new FriendApplyHandleTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
					// The adapter is refreshed on success and on error alike, whenever a result is
					// present.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
					adapter.notifyDataSetChanged();
				}
			}
		}).execute(applyFriends.id, flag);
	}
}
