/*
 * Shows the logged-in user's friend list plus entry points for user search, adding a friend by
 * number, friend requests, nearby users and the blacklist. onCreate finds the views, attaches a
 * single ContactAdapter, then initData reads the cached list and starts FriendListTask, whose
 * result refills the adapter through updateReceFriendHead and refreshes each friend's stored head
 * thumbnail. Tapping a friend returns it to the caller when the "from" extra is "naoni", or else
 * opens a chat; a long press asks for confirmation before FriendDelTask removes the friend along
 * with local chat records. The friend tasks all send the uID set in initData, which runs from
 * onCreate before any of them.
 */
package com.brinovio.activity.concact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.BlackListActivity;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.activity.FriendApplyListActivity;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.UserSearResListActivity;
import com.brinovio.activity.UserSearResNearbyListActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.async.FriendAddByNumTask;
import com.brinovio.async.FriendDelTask;
import com.brinovio.async.FriendListTask;
import com.brinovio.cache.CacheFriendsList;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.CFriendContent;
import com.brinovio.model.IFriend;
import com.brinovio.model.User;
import com.brinovio.util.DBChatUserUtil;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.ContactListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends BaseActivity implements OnClickListener, OnItemClickListener{
	private ImageButton imgLeft,imgRight;
	private TextView tvCenter;
	private ContactListView contactList;
	private TextView tvSearch;
	private EditText edSearch;
	private TextView tvFJDR;
	private TextView tvAddFriend;
	private TextView tvTyxx;
	private AlertDialog dialog;
	/**
	 * Caller tag from the "from" extra; "naoni" turns item taps into a returned result instead of
	 * opening a chat.
	 */
	private String from;
	private String keywords;// 关键字
	private String livePlaceStr;// 居住地
	private String yrNumStr;// 割赖号
	/**
	 * Logged-in user's id, set in initData; each friend task here sends it as its first parameter.
	 */
	private String uID;
	/**
	 * Latest friend list, first read from the cache and then replaced by the network result.
	 */
	private ArrayList<IFriend>dataList=new ArrayList<IFriend>();
	/**
	 * Friends handed to the adapter; kept across reloads together with tempMap.
	 */
	private List<User>users=new ArrayList<User>();
	private ContactAdapter adapter;
	private TextView tvHmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_main);
		initi();
	}
	private void initi(){
		findView();
		setData();
		setOnCliker();
		initData();
	}
	
	/**
	 * The progress dialog stays up until FriendListTask calls back in loadConList.
	 */
	public void initData(){
		showProgressDialog();
		this.uID=UserUtil.readUser().id;
		//1.如果有缓存加载缓存二话不说先加载出来
		dataList=CacheFriendsList.gLocalList(ServerPath.FRIENDS_LIST_PATH+uID);
		//2.然后再从网络加载查找是否有更新的数据,有的话更新本地加载
		loadConList();
	}
	
	private void loadConList(){
		 new FriendListTask(new NetCallBack() {
				
				@Override
				public void onSuccess(Object... obj) {
					dismissProgressDialog();
					// Only a non-null result replaces dataList; its first element is the friend
					// list.
					if(ObjTool.isNotNull(obj)){
						dataList=(ArrayList<IFriend>) obj[0];
						updateReceFriendHead(dataList);
					}
				}
				
				@Override
				public void onError(Object... obj) {
					dismissProgressDialog();
					// obj[0] is the error message shown as a toast.
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}).execute(uID);
	}
	/**
	 * 更新最新的好友头像
	 * @param result
	 */
	HashMap<String, String>tempMap=new HashMap<String, String>();
	/**
	 * users and tempMap are fields, so they persist across calls: a friend id already seen is
	 * neither re-added nor re-saved, and after clearDatas the whole accumulated users list goes to
	 * the adapter. Only clickable entries are read, cast to CFriendContent to reach their user.
	 */
	private void updateReceFriendHead(ArrayList<IFriend>result){
		adapter.clearDatas();
		// With a null result the adapter is left empty.
		if(ObjTool.isNotNull(result)){
			String userID=UserUtil.getUserID();
			// Without a user id no new friends are collected, though users gathered earlier are
			// still re-added below.
			if(ObjTool.isNotNull(userID)){
				for (IFriend friend : result) {
					if(friend.isClickable()){
						User u=((CFriendContent)friend).user;
						if(!tempMap.containsKey(u.id)){
							users.add(u);
							DBRecentUserService.updateUserHeadThumb(ContactActivity.this, userID, u.id, u.thumb);
							tempMap.put(u.id, u.id);
						}
					}
				}
			}
			adapter.addDatas(users);
		}
	}
	
	private void setOnCliker(){
		tvSearch.setOnClickListener(this);
		tvTyxx.setOnClickListener(this);
		tvFJDR.setOnClickListener(this);
		tvAddFriend.setOnClickListener(this);
		contactList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) parent.getAdapter().getItem(position);
				// The chosen user goes back to the caller under "user" with result code 2, and
				// this screen closes.
				if ("naoni".equals(from)) {
					Intent intent = new Intent(getApplicationContext(), NaoNaoSettingActivity.class);
					intent.putExtra("user", user);
					setResult(2, intent);
					finish();
				} else {
					Bundle b = new Bundle();
					b.putSerializable("user", user);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ChatActivity2.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		
		//长按删除好友
		contactList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				User user=(User) parent.getAdapter().getItem(position);
				showQue(user);
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}
	
	private void showQue(final User user){
		 new AlertDialog.Builder(this)
				.setTitle("删除好友")
				.setMessage("确认删除该好友?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delFriend(user);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
	
	private void setData(){
		// The adapter is created once and reused if setData runs again.
		if(adapter==null){
			adapter=new ContactAdapter(this);
		}
		contactList.setAdapter(adapter);
	}
	
	private void findView(){
		tvHmd = (TextView) findViewById(R.id.tv_hmd);
		edSearch=(EditText) this.findViewById(R.id.ed_search);
		from = this.getIntent().getStringExtra("from");
		imgLeft = (ImageButton) this.findViewById(R.id.title_left);
		imgRight = (ImageButton) this.findViewById(R.id.title_right_home);
		tvCenter = (TextView) this.findViewById(R.id.title_center);
		tvFJDR=(TextView) findViewById(R.id.tv_fjdr);
		tvTyxx=(TextView) findViewById(R.id.tv_tyxx);
		contactList = (ContactListView) this.findViewById(R.id.list_cotact);
		tvSearch=(TextView) findViewById(R.id.tv_search);
		tvAddFriend=(TextView) findViewById(R.id.tv_add_friend);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		tvHmd.setOnClickListener(this);
		tvCenter.setText("通信录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.tv_search:
			submit();
			break;
		case R.id.tv_add_friend:
			showAddFriend();
			break;
		case R.id.tv_tyxx:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), FriendApplyListActivity.class);
			startActivity(intent);
			
			break;
		case R.id.tv_fjdr:
			Intent intent3 = new Intent();
			intent3.setClass(getApplicationContext(), UserSearResNearbyListActivity.class);
			startActivity(intent3);
			break;
		case R.id.tv_hmd:
			Bundle b = new Bundle();
			// The blacklist screen receives the current user's id under "userID".
			b.putSerializable("userID", UserUtil.readUser().id);
			TranTool.toAct(mContext, BlackListActivity.class, b);
			break;
		case R.id.title_right_home:
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent2);
			// Opening Welcome2Activity also closes this screen.
			finish();
			break;
		}
	}
	
	private void showYesOrNO(){
		 new AlertDialog.Builder(this)
				.setTitle("同意消息")
				.setMessage("是否同意？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}
	
	private void showAddFriend(){
		// Kept in a field so the callbacks in addFriend can dismiss it.
		dialog = (new AlertDialog.Builder(this)).create();
		dialog.setTitle("添加好友");
		View view=getLayoutInflater().inflate(R.layout.user_dialog, null);
		dialog.setView(view);
		final EditText info=(EditText) view.findViewById(R.id.ed_info);
		dialog.setButton("添加", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nnh=info.getText().toString();
				// Empty input shows a toast and sends nothing.
				if(StringUtil.isNullOrEmpty(nnh)){
					Toast.makeText(getApplicationContext(), "请输入闹闹号",Toast.LENGTH_SHORT).show();
				}else{
					addFriend(nnh);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	void addFriend(String nnh){
		showProgressDialog("好友添加中");
		 new FriendAddByNumTask(new NetCallBack() {
				
				@Override
				public void onSuccess(Object... obj) {
					dismissProgressDialog();
					if(ObjTool.isNotNull(obj)){
						// Reloads the list so the new friend appears; obj[0] is the message shown.
						loadConList();
						AppTool.tsMsg(mContext, obj[0]+"");
						dialog.dismiss();
					}
				}
				
				@Override
				public void onError(Object... obj) {
					dismissProgressDialog();
					if(ObjTool.isNotNull(obj)){
						AppTool.tsMsg(mContext, obj[0]+"");
						dialog.dismiss();
					}
				}
			}).execute(uID,nnh);
	}
	
	/**
	 * The one search box fills all three fields, so they are empty or non-empty together; typing
	 * 123 sends keyword=123 and systemNum=123 under "conditionMap" to UserSearResListActivity,
	 * while livePlaceStr only takes part in the empty check.
	 */
	private void submit() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		keywords = edSearch.getText().toString();
		livePlaceStr = edSearch.getText().toString();
		yrNumStr = edSearch.getText().toString();
		if (StringUtil.isNullOrEmpty(keywords) && StringUtil.isNullOrEmpty(livePlaceStr) && StringUtil.isNullOrEmpty(yrNumStr)) {
			Toast.makeText(getApplicationContext(), "请先输入闹你号或关键字", Toast.LENGTH_SHORT).show();
		} else {
			
			if (ObjTool.isNotNull(keywords)) {
				map.put("keyword", keywords);
			}
			if (ObjTool.isNotNull(yrNumStr)) {
				map.put("systemNum", yrNumStr);
			}
			Bundle b=new Bundle();
			b.putSerializable("conditionMap", map);
			TranTool.toAct(mContext,UserSearResListActivity.class, b);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	
	private void delFriend(final User friend){
		showProgressDialog();
		new FriendDelTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// After the server deletes the friend, removes all local messages and the
				// recent-chat record between the current user and that friend.
				DBChatUserUtil.delOneAllMsgAndRecentRecord(mContext, UserUtil.getUserID(), friend.id);
				AppTool.tsMsg(mContext, "删除好友成功");
				if(ObjTool.isNotNull(obj)){
				}
			}
			
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				// obj[0] is the error message shown as a toast.
				AppTool.tsMsg(mContext, obj[0] + "");
			}
		}).execute(uID, friend.id);
	}
	
}
