/*
 * Shows the friends tab: a friend list, search and add entries, and a header button that counts
 * pending friend applications. Each onResume reloads the list for the stored user and calls
 * goApplyList. goApplyList fetches applications with FriendApplyListTask and queues a
 * FETCH_APPFRIENDS message ten seconds out, and onPause removes that queued message. Tapping the
 * header button while applications are held passes them to FriendApplyListActivity and clears
 * them.
 */
package com.brinovio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.async.FriendApplyListTask;
import com.brinovio.model.ApplyFriends;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;
import com.brinovio.view.XFriendListView;

import java.util.ArrayList;

public class TabFriendActivity extends BaseActivity implements View.OnClickListener{
	XFriendListView txlListView;
	RelativeLayout seaContainer,addContainer;
	User user;
	final int FETCH_APPFRIENDS=11;
	/**
	 * 1000*10 milliseconds, the ten-second delay used by sendEmptyMessageDelayed.
	 */
	final int TIME_PER=1000*10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tab_txl);
		init();
	}
	@Override
	void init() {
		mContext = this;
		// goApplyList uses the id of this copy, read once here, while onResume reads the stored
		// user again for the list.
		user=UserUtil.readUser();
		findViews();
		initPaneData();
	}
	@Override
	protected void findViews() {
		super.findViews();
		seaContainer = (RelativeLayout) findViewById(R.id.sear_con);
		addContainer = (RelativeLayout) findViewById(R.id.add_con);
		txlListView = (XFriendListView) findViewById(R.id.txl_pane_listview);
	}
	@Override
	protected void onResume() {
		super.onResume();
		txlListView.initData(UserUtil.readUser().id);
		goApplyList();
	}
	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("好友");
		header.headRightTv.setVisibility(View.VISIBLE);
		header.headRightTv.setOnClickListener(this);
		seaContainer.setOnClickListener(this);
		addContainer.setOnClickListener(this);
		header.headRightTv.setText("");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headRight:
			// Acts only when applications are held; after opening the list screen it sets
			// applyList to null and hides the button until goApplyList fills the list again.
			if(ObjTool.isNotNull(applyList)){
				Bundle b = new Bundle();
				b.putSerializable("applyList", applyList);
				TranTool.toAct(mContext, FriendApplyListActivity.class,b);
				applyList=null;
				header.headRightTv.setVisibility(View.GONE);
				header.headRightTv.setText("打招呼");
				updateRightBtn();
			}
			break;
		case R.id.sear_con:
			TranTool.toAct(mContext, UserSearchActivity.class);
			break;
		case R.id.add_con:
			TranTool.toAct(mContext, UserAddActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		stopApplyList();
		super.onPause();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FETCH_APPFRIENDS:
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Starts as an empty list; goApplyList replaces it with the task result, and the header click
	 * sets it to null.
	 */
	ArrayList<ApplyFriends> applyList = new ArrayList<ApplyFriends>();
	void stopApplyList(){
		handler.removeMessages(FETCH_APPFRIENDS);
	}
	void goApplyList(){
		new FriendApplyListTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					applyList = (ArrayList<ApplyFriends>)obj[0];
					updateRightBtn();
				}
			}
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}
		}).execute(user.id);
		// Queued right after the task starts, not after it finishes; stopApplyList in onPause
		// removes it if it is still pending.
		handler.sendEmptyMessageDelayed(FETCH_APPFRIENDS, TIME_PER);
	}
	/**
	 * Shows the count, e.g. three applications give 打招呼(3)条; when ObjTool.isNotNull rejects the
	 * list, the button is left as it was.
	 */
	void updateRightBtn(){
		if(ObjTool.isNotNull(applyList)){
			header.headRightTv.setText("打招呼("+applyList.size()+")条");
			header.headRightTv.setVisibility(View.VISIBLE);
		}
	}
}
