/*
 * Runs a one-to-one chat between the stored user (uiUser) and the friend passed in the "user"
 * extra. History is read from the local database when the screen opens and on each pull-down, and
 * older pages are added at the front. While the screen is resumed, a Handler polls the server
 * every TIME_INTERAL ms and appends messages newer than the last one shown. Text and uploaded
 * images both go through sendDataToServer, and its reply is appended and saved locally.
 * msgStructList is one shared list used by the adapter, both loaders and the recent-contacts
 * update.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DateTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.adapter.ChatMsgViewAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ChatMsgAddTask;
import com.brinovio.async.ChatMsgListDBTask;
import com.brinovio.async.ChatMsgListNetTask;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.common.FromFlag;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBChatService;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowSelectPic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends AbstractPhotoActivity implements View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;

	private ChatMsgViewAdapter mAdapter;
	private Button mBtnSend;
	private Button mBtnPic;
	private EditText mEditTextContent;
	User fiUser;//朋友用户
	User uiUser;
	String tag="ChatActivity";
	
	/**
	 * Kept oldest first: database pages are inserted at index 0, while polled and sent messages
	 * are appended at the end.
	 */
	private List<ChatMsgStruct> msgStructList = new ArrayList<ChatMsgStruct>();// 消息对象数组
	/**
	 * Message code that drives the polling loop.
	 */
	private final int GOT_MSG = 999;
	/**
	 * Poll period in milliseconds.
	 */
	private final int TIME_INTERAL = 3000;
	PopupWindowSelectPic choosePopWin;
	// 定时拉取新消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOT_MSG:
				loadMsgListDataNet();
				// Each poll schedules the next one, so polling continues until onPause removes the
				// pending message.
				handler.sendEmptyMessageDelayed(GOT_MSG, TIME_INTERAL);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		// Keeps the soft keyboard hidden when the chat opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	@Override
	void init() {
		mContext = this;
		
		// The friend must be in the intent; initPaneData and every request dereference fiUser.
		fiUser = (User)getIntent().getSerializableExtra("user");
		uiUser=UserUtil.readUser();
		
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-from-start is enabled, and it loads older history from the database.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnPic=(Button) findViewById(R.id.btn_img);
		mBtnSend.setOnClickListener(this);
		mBtnPic.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	@Override
	protected void initPaneData() {
		// Without a nickname, the title shows the friend's masked mobile number.
		if(ObjTool.isNotNull(fiUser.nickName)) {
			header.headTitleTv.setText(fiUser.nickName);
		} else { 
			header.headTitleTv.setText(StringTool.mobileEncry(fiUser.mobile));
		}
		header.headLeftTv.setText("返回");
		header.headLeftTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		header.headRightTv.setText("查看");
		header.headRightTv.setVisibility(View.VISIBLE);
		header.headRightTv.setOnClickListener(this);
		// msgStructList is still empty here, so the first database request gets an empty time.
		loadMsgListDataDB();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headRight:
			Bundle b = new Bundle();
			// Opens the friend's profile, tagged with a flag that says it came from chat.
			b.putSerializable("fUserID",fiUser.id);
			b.putInt("FromFlag", FromFlag.USER_SIMPLEINFO_CHAT);
			TranTool.toAct(mContext, UserInfoSimpleActivity.class, b);
			
			break;
		case R.id.btn_img:
			showChosPop();
			break;
		case R.id.btn_send:
			String content = mEditTextContent.getText().toString();
			sendDataToServer(content, "text");
			break;
		}
	}

	@Override
	protected void onPause() {
		// onResume clears any pending poll before scheduling one, so only one poll chain is ever
		// queued.
		handler.removeMessages(GOT_MSG);
		super.onPause();
	}

	@Override
	protected void onResume() {
		handler.removeMessages(GOT_MSG);
		handler.sendEmptyMessageDelayed(GOT_MSG, TIME_INTERAL);
		super.onResume();
	}
	
	private void sendDataToServer(final String content,String type) {
		System.out.println("----sendDataToServer---"+System.currentTimeMillis());
		if(ObjTool.isNotNull(content)) {
			showProgressDialog("发送中...");
			// Removing the listener blocks repeated taps during the request; both callbacks put it
			// back.
			mBtnSend.setOnClickListener(null);
			new ChatMsgAddTask(new NetCallBack() {
				
				@Override
				public void onSuccess(Object... obj) {
					System.out.println("----ChatMsgAddTask success---"+System.currentTimeMillis());
					mBtnSend.setOnClickListener(ChatActivity.this);
					if(ObjTool.isNotNull(obj)) {
						ChatMsgStruct data = (ChatMsgStruct) obj[0];
						msgStructList.add(data);
						// Scrolls to the message just added at the end.
						fillListPane(msgStructList.size()-1);
						mEditTextContent.setText("");
						// The sent message is saved locally, and the recent contact is updated
						// with the raw content, which for images is the URL.
						DBChatService.saveChat(mContext, data);
						insertRecordDB(content);
					} 
					dismissProgressDialog();
				}
				
				@Override
				public void onError(Object... obj) {
					dismissProgressDialog();
					mBtnSend.setOnClickListener(ChatActivity.this);
					// On failure the text is put back into the input so it can be resent.
					mEditTextContent.setText(content);
					if(ObjTool.isNotNull(obj)) {
						AppTool.tsMsg(mContext, obj[0]+"");
					}
				}
			}).execute(uiUser.id,fiUser.id,type,content);
		}
	}
	
	private void loadMsgListDataNet() {
		String time = "";
		if(ObjTool.isNotNull(msgStructList)) {
			// The poll cursor is the time of the newest message; with an empty list, the current
			// time is used.
			time = msgStructList.get(msgStructList.size()-1).time;
		} else {
			time = DateTool.parseTimeStampToString(System.currentTimeMillis());
		}
		System.out.println("loadMsgListDataNet-------time:"+time);
		new ChatMsgListNetTask(new NetCallBack() {
			
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onSuccess(Object... obj) {
				if(ObjTool.isNotNull(obj)) {
					ArrayList<ChatMsgStruct> dataList = (ArrayList<ChatMsgStruct>) obj[0];
					if(ObjTool.isNotNull(dataList)) {
						// New messages are saved locally before they are appended and shown.
						DBChatService.saveChatList(mContext, dataList);
						msgStructList.addAll(dataList);
						fillListPane(msgStructList.size()-1);
					}					
				} 
			}
			
			@Override
			public void onError(Object... obj) {
				if(ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0]+"");
				}
			}
		}).execute(uiUser.id,fiUser.id,10,"",time);
	}
	@SuppressWarnings("unchecked")
	private void loadMsgListDataDB() {
		Log.d(tag, "loadMsgListDataDB。。。。");
		String time = "";
		if(ObjTool.isNotNull(msgStructList)) {
			// Older pages are requested before the time of the oldest message currently in the
			// list.
			time = msgStructList.get(0).time;
		}				
		new ChatMsgListDBTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();		
				if(ObjTool.isNotNull(obj)) {
					ArrayList<ChatMsgStruct> dataList= (ArrayList<ChatMsgStruct>) obj[0]; 
					if(ObjTool.isNotNull(dataList)) {
						// The page is reversed into the list's oldest-first order before it is
						// inserted at the front.
						Collections.reverse(dataList);//逆序
						msgStructList.addAll(0, dataList);
						// Selects the last inserted row; after 10 older messages load, position 9
						// sits just above the message that was at the top before.
						fillListPane(dataList.size()-1);
					} 
					pullToRefreshListView.onRefreshComplete();
					// A full page of 10 keeps pull-down enabled; a shorter page means history is
					// exhausted, so pulling is disabled.
					if(dataList.size()==10) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else{
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}			
				} 
				
			}
			
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				if(ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0]+"");
				}
			}
		}).execute(uiUser.id,fiUser.id,time);
	}

	private void fillListPane(int selectPos) {
		if(ObjTool.isNotNull(msgStructList)) {
			// The adapter is built once around msgStructList and afterwards only notified, so the
			// list has to be changed in place, never replaced.
			if (mAdapter == null) {
				mAdapter = new ChatMsgViewAdapter(this, msgStructList, fiUser.thumb,uiUser.thumb,fiUser);
				pullToRefreshListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			pullToRefreshListView.getRefreshableView().setSelection(selectPos);
			// Every redraw updates the recent-contacts entry with the text of the newest message.
			insertRecordDB(msgStructList.get(msgStructList.size()-1).text);
		} else {
			AppTool.tsMsg(mContext, "没有聊天记录");
		}
	}

	/**
	 * 插入最近联系人
	 */
	public void insertRecordDB(String content) {
		System.out.println("-----------------insertRecordDB");
		
		// The preview text is stored on fiUser, then the recent-contact row for this friend is
		// inserted or updated under uiUser's id.
		fiUser.msgContent=content;
		DBRecentUserService.inserOrUpdateUser(mContext, uiUser.id, fiUser);
	}
	
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("------------onPullDownToRefresh");
			loadMsgListDataDB();						
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up is never enabled by the mode set above, so it does nothing.
			System.out.println("------------onPullUpToRefresh");
			
		}
	}
	
	private void showChosPop() {
		choosePopWin = new PopupWindowSelectPic(this,click);
		// The picker pops up at the bottom center of the root view.
		choosePopWin.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}
	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}
	
	/**
	 * Handles the picker's two choices: take a photo or choose a local image.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_con:// 拍照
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
	protected void donePhoto(String photoPath){
		// Called with the local path of the chosen photo; the upload starts right away.
		dismissProgressDialog();
		uploadFile(photoPath);
	}
	
	void uploadFile(String fullPathName){
		showProgressDialog("上传文件中");
		System.out.println("----uploadFile---"+System.currentTimeMillis());
		UploadFileTask1 uploadTask=new UploadFileTask1(this, new NetCallBack(){

			@Override
			public void onSuccess(Object... values) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(values)){
					// The image URL is the image server prefix plus the returned name, sent as an
					// "img" message.
					String url=ServerPath.IMG_PATH_UPYUN+values[0].toString();
					sendDataToServer(url,"img");//发送给服务器
				}else{
					AppTool.tsMsg(mContext, "上传不成功！");
				}
			}

			@Override
			public void onError(Object... values) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(values)){
					AppTool.tsMsg(mContext, ""+values[0]);
				}
				
			}
			
		});
		// The task receives the full path, the file's local name and the type "img".
		uploadTask.execute(new String[]{
				fullPathName,
				StringTool.getLocalFileName(fullPathName),
				"img"
			});
	}	
}
