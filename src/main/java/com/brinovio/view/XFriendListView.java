/*
 * Shows the user's friend list in a plain ListView, first from a local cache and then from
 * FriendListTask. initData reads CacheFriendsList under the friends path for the given user, fills
 * the list, then starts the network load. That load replaces dataList with the result and writes
 * each clickable friend's thumbnail into the recent-user database. fillPane builds a new
 * FriendAdapter on each call and attaches the tap and long-press listeners only when there is
 * data. A tap opens ChatActivity2 with the friend's User; a confirmed long press deletes the
 * friend remotely, then removes that friend's local messages and recent record.
 */
package com.brinovio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.view.BaseFrameLayout;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.adapter.FriendAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.FriendDelTask;
import com.brinovio.async.FriendListTask;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.CFriendContent;
import com.brinovio.model.IFriend;
import com.brinovio.model.User;
import com.brinovio.util.DBChatUserUtil;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;

public class XFriendListView extends BaseFrameLayout {
	String TAG = "XFriendListView";

	ListView xListView;
	String uID; //用户ID
	
	/**
	 * The field is reassigned as a whole by the cache read, the network result, or null. The
	 * listeners read the field at click time, so they see whichever list is current.
	 */
	ArrayList<IFriend> dataList = new ArrayList<IFriend>();
	FriendAdapter xAdapter; 
		 
	public XFriendListView(Context context) {
		super(context);
		init(context);
	}

	public XFriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XFriendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void init(Context context) {
		// This override does not call super.init, so it assigns mContext itself before fillPane
		// and the tasks use it.
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.l_list_txl, this); 
		
		xListView = (ListView) view.findViewById(R.id.con_listview);
		loadingView = view.findViewById(R.id.loading_view);
	}
	
	
	/**
	 * 初始化页面
	 * @param uID
	 */
	public void initData(String uID) {
		this.uID = uID;
	
		// The cache key is FRIENDS_LIST_PATH with uID appended to it.
		String path = ServerPath.FRIENDS_LIST_PATH + uID;
		dataList = CacheFriendsList.gLocalList(path);
		
		// The cached entries are shown right away, before the network result replaces them.
		fillPane();
		loadConList(); //加载好友列表
	}
	
	
	/**
	 * 好友列表加载
	 */
	private void loadConList() {  
		// Only uID is sent, with no page number, so the whole list arrives in one result.
		new FriendListTask(new NetCallBack() {
			@SuppressWarnings("unchecked")
			@Override 
			public void onSuccess(Object... obj) {  
				disLoading(loadingView);
				if (ObjTool.isNotNull(obj)) { 
					// The returned list becomes dataList itself, so later deletes change that same
					// object.
					dataList = (ArrayList<IFriend>) obj[0];
					fillPane();
					// Runs after the adapter is rebuilt, so the database thumbnail updates do not
					// hold up the visible list.
					updateReceFriendHead(dataList);
				} else { // 没有好友: 不再显示缓存里的旧好友
					dataList = null;
					fillPane();
				}
			}

			@Override
			public void onError(Object... obj) {
				// Shows only a toast; dataList keeps the cached entries that were displayed
				// earlier.
				AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(uID);  //加载好友列表
	}
	
	/**
	 * 填充页面
	 */
	private void fillPane(){
		// A new adapter is made on every call, with no notifyDataSetChanged path. When isNotNull
		// fails, an empty adapter is shown and the listeners are not attached again.
		if (ObjTool.isNotNull(dataList)) {
			xAdapter = new FriendAdapter(dataList, mContext);
			xListView.setAdapter(xAdapter);
			setClickEvent();
		} else { 

			AppTool.tsMsg(mContext, "无数据...");
			xAdapter = new FriendAdapter(new ArrayList<IFriend>(), mContext); 
			xListView.setAdapter(xAdapter);
			
		}
	}
	
	
	/** 更新头像到数据库 */
	private void updateReceFriendHead(ArrayList<IFriend> dataList) {
		// Requires both a non-null list and a user ID from UserUtil. Only entries with isClickable
		// true are cast to CFriendContent and written.
		if (ObjTool.isNotNull(dataList)) {
			String userID = UserUtil.getUserID();
			if (ObjTool.isNotNull(userID)){
				for (IFriend data : dataList) {
					if(data.isClickable()){
						User u = ((CFriendContent)data).user;
						DBRecentUserService.updateUserHeadThumb(mContext, userID, u.id, u.thumb);  
					}
				} 
			}
		} 
	}
	
	
	
	/**
	 * 朋友列表的点击事件
	 */
	private void setClickEvent() { 
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> ad, View view, int pos, long id) {
					
				// There is no header row in this ListView, so pos indexes dataList directly,
				// unlike the pull-to-refresh views.
				Log.d(TAG, "pos-----:" + dataList.get(pos).isClickable());
				if (dataList.get(pos).isClickable()) {
					CFriendContent data = (CFriendContent) ad.getAdapter()
							.getItem(pos);
					Bundle b = new Bundle();

					b.putSerializable("user", data.user);
					// The friend's User object is passed under the key user in the bundle sent to
					// ChatActivity2.
					TranTool.toAct(mContext, ChatActivity2.class, b); 
				}
			}
		});

		xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
				
				if (dataList.get(pos).isClickable()) {  
					final int delPos = pos;
					DialogHelper.Confirm(mContext, "确定删除好友?", null, "删除", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delFriend(delPos);
							}
						},
						"取消", null);
				}
			
				// Returns true in every case, so the long press is consumed even when no dialog
				// appears.
				return true;
			} 
			
		});
	}

	
	/**
	 * 删除好友 网络请求
	 * @param pos
	 */
	private void delFriend(int pos) {
		showProgressDialog();
		// The entry is captured before the request, so the success callback removes that object
		// and uses its user id for the database cleanup.
		final CFriendContent data = (CFriendContent) dataList.get(pos);
		
		FriendDelTask task = new FriendDelTask(new NetCallBack() {
			@Override 
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) { 
					dataList.remove(data);
					// The local cleanup uses the ID from UserUtil, not uID, as the owner of the
					// messages and recent record.
					DBChatUserUtil.delOneAllMsgAndRecentRecord(mContext, UserUtil.getUserID(), data.user.id);
					fillPane();
				}
			}
			
			 
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				AppTool.tsMsg(mContext, obj[0] + "");
			}
		});
		 
		task.execute(uID, data.user.id);
	}
	
	
}
