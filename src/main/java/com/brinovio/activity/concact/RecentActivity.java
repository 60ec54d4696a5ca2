/*
 * Shows the signed-in user's recent contacts and opens a chat with the contact tapped. onCreate
 * runs findView, setData, initData and setOnCliker in that order. The title and adapter need the
 * views found first, and the load's callback needs the adapter already set. initData reads the
 * user id and the cached list, then FriendListTask fetches the list. On success, its clickable
 * entries become User rows in the adapter, and their thumbs are written to the recent-user
 * database.
 */
package com.brinovio.activity.concact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.async.FriendListTask;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.CFriendContent;
import com.brinovio.model.IFriend;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;
import com.brinovio.view.ContactListView;

import java.util.ArrayList;
import java.util.List;

public class RecentActivity extends BaseActivity implements View.OnClickListener {
	private ContactListView contactList;
	private RecentContactAdapter adapter;
	private TextView tvCenter;
	private String uID;
	/**
	 * The cached list is assigned here in initData, but only a successful task result is passed on
	 * to the adapter.
	 */
	private ArrayList<IFriend> dataList = new ArrayList<IFriend>();
	private ImageButton imgContact;
	private ImageButton imgLeft, imgRight;

	/**
	 * Collects the users handed to the adapter; each successful load appends to it.
	 */
	private List<User> users = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_mian);
		initi();
	}

	private void initi() {
		findView();
		setData();
		initData();
		setOnCliker();
	}

	private void setOnCliker() {
		imgLeft.setOnClickListener(this);
		imgContact.setOnClickListener(this);
	}

	private void setData() {
		tvCenter.setText("最近联系人");
		if (adapter == null) {
			adapter = new RecentContactAdapter(this);
		}
		contactList.setAdapter(adapter);
	}

	private void findView() {
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		tvCenter = (TextView) findViewById(R.id.title_center);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		imgContact = (ImageButton) findViewById(R.id.title_contact);
		contactList = (ContactListView) findViewById(R.id.list_cotact_rencent);
		setOnItemClick();
		imgRight.setOnClickListener(this);
	}

	public void initData() {
		// Either task callback closes this progress dialog.
		showProgressDialog();
		uID = UserUtil.readUser().id;
		Log.i("test", "用户id=" + uID);
		dataList = CacheFriendsList.gLocalList(ServerPath.FRIENDS_LIST_PATH
				+ uID);
		loadConList();
	}

	private void loadConList() {
		new FriendListTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// The first callback argument is taken as the friend list.
					dataList = (ArrayList<IFriend>) obj[0];
					updateReceFriendHead(dataList);
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(uID);
	}

	private void updateReceFriendHead(ArrayList<IFriend> dataList) {
		// The adapter is emptied first, then refilled from users after the loop.
		adapter.clearDatas();
		if (ObjTool.isNotNull(dataList)) {
			String userID = UserUtil.getUserID();
			if (ObjTool.isNotNull(userID)) {
				for (IFriend data : dataList) {
					// Only clickable entries are cast to CFriendContent. Each one's thumb is
					// stored against the current user's id, and a missing id skips the loop.
					if (data.isClickable()) {
						CFriendContent cf = (CFriendContent) data;
						User user = cf.user;
						users.add(user);
						DBRecentUserService.updateUserHeadThumb(this, userID,
								user.id, user.thumb);
					}
				}
			}
			adapter.addDatas(users);

		}
	}

	private void setOnItemClick() {
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read through the adapter the list reports. Its User travels to
				// ChatActivity2 as a serializable extra named user.
				User user = (User) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ChatActivity2.class);
				intent.putExtras(bundle);
				startActivity(intent);

			};
		});
	}

	@Override
	public void onClick(View v) {
		// Home opens Welcome2Activity and closes this screen; the contact button keeps it
		// underneath ContactActivity.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_contact:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ContactActivity.class);
			startActivity(intent);

			break;
		case R.id.title_right_home:
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent1);
			finish();
			break;

		default:
			break;
		}
	}

}
