/*
 * Shows a pull-to-refresh list of Htb topics for the user passed in the "user" intent extra, or
 * for the signed-in user when there is none. The signed-in user can post a new topic from a popup
 * and delete their own topics with a long press. initi wires the views, adapter and listeners,
 * starts the first load with the refresh callback, then builds the popup. Pulling down resets
 * currPage to 1 and reloads the list. Pulling up increments currPage and loads with the load-more
 * callback. Both callbacks put the returned page into conList and hand it to the adapter through
 * showList. tempHtb carries the long-pressed item from the dialog to the delete callback.
 */
package com.brinovio.activity.rqb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.async.HtbLitstDeleteTask;
import com.brinovio.async.MyTalkListTask;
import com.brinovio.async.talk.SendTalkTask;
import com.brinovio.model.Htb;
import com.brinovio.model.User;
import com.brinovio.util.DpUtils;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTalkActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton imgLeft, imgRight,imgContact;
	private TextView tvCenter;
	private HtbAdapter adapter;
	private List<Htb> conList = new ArrayList<Htb>();
	private AlertDialog deleteDialog;
	private Htb tempHtb;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_main);
		initi();
	}

	/**
	 * findView must run first, because setData, setOnCliker and loadData use the views it assigns.
	 */
	private void initi() {
		findView();
		setData();
		setOnCliker();
		loadData(conListRefreshCallBack);
        initPopupWindow(R.layout.naoni_fix_sign);
	}

	private void loadData(NetCallBack callBack) {
		Log.i("test", "当前页面=" + currPage);
		// The "user" extra decides whose topics are loaded. When it is present, the title uses
		// that user's nickname and the contact button, which opens the posting popup, is hidden.
		// Otherwise the stored signed-in user's id is used.
		User user = (User) getIntent().getSerializableExtra("user");
		String userId;
		if (user != null){
			userId = user.id;
			tvCenter.setText(user.nickName+"的话题");
			imgContact.setVisibility(View.GONE);
		}
		else {
			userId = UserUtil.readUser().id;
			tvCenter.setText("我的话题");
		}
		
		// The callback passed in decides whether the returned page replaces the adapter's rows or
		// is appended to them.
		new MyTalkListTask(callBack).execute(userId, currPage);
		
	}

	private void setOnCliker() {
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		imgContact.setOnClickListener(this);
	}

	private void setData() {
		// The adapter is created only once, so calling setData again keeps the items it already
		// holds.
		if (adapter == null) {
			adapter = new HtbAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);
	}
	
	
	private void findView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_rqb);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		tvCenter = (TextView) findViewById(R.id.title_center);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		imgContact = (ImageButton) findViewById(R.id.title_contact);
		
		// BOTH allows pull-down refresh and pull-up load-more at the start. The refresh callback
		// narrows this once it knows the page size.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opens CommentActivity with the tapped topic and its owner's id as extras.
				Htb htb = (Htb) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("htb", htb);
				intent.putExtra("id", htb.getUserId());
				intent.setClass(getApplicationContext(), CommentActivity.class);
				startActivity(intent);
			}

		});
		// Returning true consumes the long press, so no item click follows it, even when the topic
		// is not the user's and no dialog appears.
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
				// tempHtb is kept in a field so the confirm button and htbDeleteCallBack act on
				// the same item. A later long press overwrites it.
				tempHtb = (Htb) parent.getItemAtPosition(position);
				// Only topics whose owner id equals the signed-in user's id get the delete dialog.
				if(tempHtb.getUserId().equals(UserUtil.getUserID())){
					final AlertDialog.Builder builder = new AlertDialog.Builder(MyTalkActivity.this);
					builder.setTitle("提示"); 
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage("是否删除当前话题?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new HtbLitstDeleteTask(htbDeleteCallBack).execute(tempHtb.getId());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					});
					deleteDialog = builder.setCancelable(true).create();
					deleteDialog.show();
				}
			return true;
			}
		});
	}
	
	/**
	 * On success, removes tempHtb from the adapter and closes the dialog. On error, shows the
	 * first parameter as a toast and leaves the list unchanged.
	 */
	private NetCallBack htbDeleteCallBack = new NetCallBack() {
		public void onSuccess(Object... param) {
			adapter.delete(tempHtb);
			deleteDialog.dismiss();

		}

		public void onError(Object... param) {
			AppTool.tsMsg(MyTalkActivity.this, param[0] + "");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_contact:
			View view = getLayoutInflater().inflate(R.layout.talk_main, null);
			showPopupWindow(view);
			break;

		case R.id.title_right_home:
			Intent intent =new Intent();
			intent.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * addDatas appends, so the refresh callback clears the adapter before calling this and the
	 * load-more callback does not. An empty conList adds nothing and shows a toast instead.
	 */
	public void showList() {
		if (ObjTool.isNotNull(conList)) {

			for (Htb htb : conList) {
				Log.i("test", "传入的用户id==" + htb.getId());
			}
			adapter.addDatas(conList);

		} else {
			AppTool.tsMsg(getApplicationContext(), "无数据");
		}
	}

	public List<Htb> getConList() {
		return conList;
	}

	public void setConList(List<Htb> conList) {
		this.conList = conList;
	}

	private HashMap<String, Object> searConditionMap = new HashMap<String, Object>();

	private PullToRefreshListView pullToRefreshListView = null;

	/**
	 * Clears both the adapter and conList, then fills them from obj[0]. The mode check runs even
	 * when obj is empty, using the old conList. For example, with currPage 1 and 7 items, 7 < 10,
	 * so pull-up is turned off. With 10 items the mode stays BOTH.
	 */
	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			isLoading = true;
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				adapter.clearDatas();
				conList.clear();
				conList.addAll((List<Htb>) obj[0]);
				Log.i("test", "数据的大小=" + conList.size());
				showList();
			}
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(getApplicationContext(), obj[0] + "");
		}
	};

	private boolean isLoading;

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String mLabel = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);

			// The page number is reset before reloading, so the refresh starts again from the
			// first page.
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is raised before the request is made. The load-more onError lowers
			// it again, so a failed load does not skip a page.
			currPage++;
			loadData(conListLoadMoreCallBack);
		}
	}

	// 底部加载更多的回调函数
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				conList.clear();
				conList.addAll((List<Htb>) obj[0]);

				showList();
			}
			// Pull-up stays on only when the returned page has at least 50 items. For example, a
			// page of 8 items turns it off.
			if (conList.size() < 50) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... obj) {
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(getApplicationContext(), obj[0] + "");
		}
	};

	private int currPage = 1;

	/**
	 * Reloads from page 1 with the refresh callback. It is used after a topic is posted so the new
	 * topic appears.
	 */
	private void flush() {
		currPage = 1;
		loadData(conListRefreshCallBack);
	}
	private PopupWindow mPopupWindow;
	private View view; 

	/**
	 * Builds the posting popup once. Its width is two thirds of the screen width, for example 720
	 * px on a 1080 px wide screen.
	 */
	private void initPopupWindow(int resID) {

		// 获取自定义布局文件的视图
		view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resID, null);
		// 创建PopupWindow实例,高度为默认的wrap_content 
		mPopupWindow = new PopupWindow(view, DpUtils.getScreenWidth(this) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景图片
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.conner_naoni_balck));
		// 点击popupwindow外让其消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		final Button btn = (Button)view.findViewById(R.id.btn_send);
		final EditText contentEt = (EditText)view.findViewById(R.id.et_content);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title_hint);
		tv_title.setText("发起话题");
		contentEt.setHint("请输入活动主题");
		btn.setText("确定");
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The button is disabled so a second tap cannot send twice while a request is
				// running. It is enabled again on empty input and in both callbacks.
				v.setEnabled(false);
				String content = contentEt.getText().toString() ;
				if(StringUtil.isNullOrEmpty(content)){
					AppTool.tsMsg(mContext, "请先输入话题内容");
					v.setEnabled(true);
				}else{
					new SendTalkTask(new NetCallBack() {
						
						@Override
						public void onSuccess(Object... obj) {
							v.setEnabled(true);
							dismissProgressDialog();
							if(ObjTool.isNotNull(obj)){
								AppTool.tsMsg(mContext, "发表话题成功");
								// After a successful post, the list is reloaded from page 1 and
								// then the popup is closed.
								flush();
								mPopupWindow.dismiss();
								Log.i("xmq","cccccccccccccccccccccc");
							}
						}
						
						@Override
						public void onError(Object... obj) {
							v.setEnabled(true);
							dismissProgressDialog();
							// On error, the popup is closed only when an error payload is present.
							if(ObjTool.isNotNull(obj)){
								AppTool.tsMsg(mContext, obj[0]+"");
								mPopupWindow.dismiss();
								Log.i("xmq","bbbbbbbbbbbbbbb");
							}
						}
					}).execute(UserUtil.readUser().id,content,content);
					// The input is cleared as soon as the request starts, without waiting for its
					// result.
					contentEt.setText("");
				}
				
			}
		});
		
	}
	/**
	 * The popup is shown only when it is not already showing, so repeated taps do not open it
	 * twice.
	 */
	private void showPopupWindow(View view) {
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
}
