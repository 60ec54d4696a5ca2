/*
 * Shows the user's followed friends so one can be picked and passed to NaoNaoSettingActivity. The
 * cached list stored under FRIENDS_LIST_PATH plus the user ID is shown at once. FriendListTask
 * then fetches the list again, and fillPane replaces the adapter with the result. Picking a
 * clickable friend sends its id onward and closes this page.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.adapter.FriendAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.FriendListTask;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.model.CFriendContent;
import com.brinovio.model.IFriend;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;

/**
 * 闹闹方式“我的关注”：选一个好友，带回闹闹设置
 */
public class FriendListChoseActivity extends BaseActivity {
	ListView listView;
	ArrayList<IFriend> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friend_list);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.con_listview);
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("我的关注");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View view, int pos, long id) {
				// Only clickable items are taken, and they are read as CFriendContent to reach
				// user.id; toTypePos 3 is sent along with attendID.
				if (dataList.get(pos).isClickable()) {
					Bundle b = new Bundle();
					b.putInt("toTypePos", 3);
					b.putString("attendID", ((CFriendContent) dataList.get(pos)).user.id);
					TranTool.toActClearTop(mContext, NaoNaoSettingActivity.class, b);
					finish();
				}
			}
		});
		String uID = UserUtil.getUserID();
		// fillPane runs synchronously here, so dataList is set before any row can be clicked.
		fillPane(CacheFriendsList.gLocalList(ServerPath.FRIENDS_LIST_PATH + uID));
		showProgressDialog();
		new FriendListTask(new NetCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					fillPane((ArrayList<IFriend>) obj[0]);
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(uID);
	}

	/** 填充好友列表 */
	private void fillPane(ArrayList<IFriend> list) {
		// A null list becomes an empty one, which gives an empty list view.
		dataList = list != null ? list : new ArrayList<IFriend>();
		listView.setAdapter(new FriendAdapter(dataList, mContext));
	}
}
