/*
 * Shows a user's friends in a pull-to-refresh list that pages through FriendListTask results, and
 * deletes a friend after a confirmed long press. initData stores the user ID and requests page 1.
 * Pulling down resets currPage to 1 and reloads; pulling up increments currPage and appends the
 * next page. Both callbacks fill the shared dataList that FriendAdapter wraps, then compare its
 * size with currPage times 10 to decide whether pull-up stays enabled. Deletion runs FriendDelTask
 * and removes the entry from dataList only after the task succeeds.
 */
package com.brinovio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.view.BaseFrameLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.brinovio.adapter.FriendAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.FriendDelTask;
import com.brinovio.async.FriendListTask;
import com.brinovio.model.CFriendContent;
import com.brinovio.model.IFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *
 * @说明:
 * 		1.填充显示列表 刷新列表
 * 		2.实现长按删除好友
 */
public class XFFriendListView extends BaseFrameLayout {
	String TAG = "XFFriendListView";

	/**
	 * Set only by initData, and passed as the first argument to every list and delete task, so it
	 * is null until initData has run.
	 */
	String uID; //用户ID
	 
	private PullToRefreshListView pullToRefreshListView = null;
	/**
	 * 1-based page number sent with each list request. A refresh resets it to 1, load-more
	 * increments it before the request, and a failed load-more steps it back.
	 */
	private int currPage = 1;
	/**
	 * Always the same list instance: callbacks clear and refill it instead of replacing it, so the
	 * adapter built once in showList keeps seeing current data.
	 */
	private ArrayList<IFriend> dataList = new ArrayList<IFriend>();;
	private FriendAdapter conListAdapter = null;
	
	/**
	 * Becomes true after the first successful refresh and this class never sets it back to false,
	 * so later initData calls do nothing while pull-to-refresh still reloads.
	 */
	public boolean isLoading = false;

		 
	public XFFriendListView(Context context) {
		super(context);
		init(context);
	}

	public XFFriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XFFriendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// Inflating with this as root attaches the layout, so the findViewById calls below search
		// this view's own children.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this); 
		
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		loadingView = view.findViewById(R.id.loading_view);
		
		// Both pull directions start enabled; the refresh and load-more callbacks later narrow
		// this to PULL_FROM_START when a page comes back short.
		pullToRefreshListView.setMode(Mode.BOTH);
		//刷新监听
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		//列表点击
		pullToRefreshListView.setOnItemClickListener(new ListViewItemOnClickLIster());  
		//长按删除朋友
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new ListViewOnItemLongClickListener());
	}
	
	/********************************        刷新列表		start           ***********************************/
	
	/**
	 * 刷新监听 2
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the current date and time as the last-updated label before reloading.
			String mLabel = DateUtils.formatDateTime(mContext.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);

			// A pull-down always restarts from the first page, and conListRefreshCallBack then
			// replaces dataList instead of appending to it.
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request so FriendListTask receives the next page number;
			// conListLoadMoreCallBack.onError undoes it.
			currPage++;
			loadData(conListLoadMoreCallBack);
		}

	}

	/**
	 * 初始化页面
	 * @param uID
	 */
	public void initData(String uID) {
		// 如果页面已经加载过了 就不再加载
		if (!isLoading) {
			this.uID = uID;
			currPage = 1;
			loadData(conListRefreshCallBack);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(NetCallBack netCallBack) {
		// Runs asynchronously with the current uID and currPage. The callback passed in decides
		// whether the result replaces dataList (refresh) or extends it (load-more).
		new FriendListTask(netCallBack).execute(uID, currPage);
	}
	
	/**
	 * 刷新列表
	 */
	public void showList() {  
		// Every branch ends with an adapter over the same dataList. An existing adapter only needs
		// notifying, while the else branch builds a new adapter and sets it on the list.
		if (ObjTool.isNotNull(dataList)) {
			if (conListAdapter == null) {
				conListAdapter = new FriendAdapter(dataList, mContext);
				pullToRefreshListView.setAdapter(conListAdapter);
			} else {
				conListAdapter.notifyDataSetChanged();
			}
		} else {
			conListAdapter = new FriendAdapter(dataList, mContext);
			pullToRefreshListView.setAdapter(conListAdapter);
		}   
	}
	
	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object... obj) {
			// Setting the flag here means only a successful refresh stops initData from loading
			// again; an error leaves it false.
			isLoading = true;
			disLoading(loadingView);
			pullToRefreshListView.onRefreshComplete();

			dataList.clear(); // 没有好友时结果为 null, 也要清掉旧的
			if (ObjTool.isNotNull(obj)) {
				dataList.addAll((List<IFriend>) obj[0]);
			}
			showList();

			// After a refresh currPage is 1, so 7 results (7 < 10) disable pull-up, while 10 or
			// more restore Mode.BOTH.
			if (dataList.size() < currPage * 10) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... obj) {
			disLoading(loadingView);
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};
	
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object... obj) {
			// Pull-up is only ever disabled in this callback; only a later refresh can set
			// Mode.BOTH again.
			pullToRefreshListView.onRefreshComplete();

			// When nothing is delivered, dataList is unchanged but currPage has already advanced.
			// For example, 20 items at page 3 give 20 < 30, so the check below turns pull-up off.
			if (ObjTool.isNotNull(obj)) {
				dataList.addAll((List<IFriend>) obj[0]);
				showList();

			}
			// true hasMoreData 页面比 coneList 大 表示已经加载完成
			if (dataList.size() < currPage * 10) {
				// Disable pull up to refresh event
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... obj) {
			// Restores the page number so the next pull-up asks for the same page again.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};
	
	/********************************        刷新列表		end           ***********************************/
	
	
	
	/********************************         实现点击边列表      start           ***********************************/

	class ListViewItemOnClickLIster implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> ad, View view, int pos, long id) {
			// 因为加了一个头部  所以点击位置要减1 
			int newPos = pos - 1; 
			
			// Only entries whose isClickable is true are cast to CFriendContent; any other IFriend
			// entry is ignored.
			Log.d(TAG, "pos-----:" + dataList.get(newPos).isClickable());
			if (dataList.get(newPos).isClickable()) {
				CFriendContent data = (CFriendContent) ad.getAdapter()
						.getItem(newPos);
				Bundle b = new Bundle();

				 b.putSerializable("user", data.user);
			}
		}
	}

	/********************************         实现点击边列表      end          ***********************************/
	
	
	
	/********************************         删除朋友     start           ***********************************/
	
	class ListViewOnItemLongClickListener implements
			android.widget.AdapterView.OnItemLongClickListener {

		@Override
		/**
		 * 长按列表删除朋友
		 * @param parent
		 * @param view
		 * @param pos
		 * @param id
		 * @return
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			// 因为加了一个头部  所以长按位置也要减1
			if (dataList.get(pos - 1).isClickable()) {
				// Copied into a final local so the dialog's click listener can capture it. The
				// index is looked up in dataList only when the user confirms.
				final int delPos = pos - 1;  
				
				DialogHelper.Confirm(mContext, "确定删除好友?", null, "删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delFriend(delPos);
						}
					},
					"取消", null);
			}

			// Returns true in every case, consuming the long press even for non-clickable rows, so
			// no normal item click follows it.
			return true;
		}
	}
	
	/**
	 * 删除好友
	 * @param pos
	 */
	private void delFriend(int pos) {
		showProgressDialog();
		// The entry object is captured now, so the success callback removes that object with
		// remove(Object) rather than by index.
		final CFriendContent data = (CFriendContent) dataList.get(pos);
		
		FriendDelTask task = new FriendDelTask(new NetCallBack() {
			@Override 
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// dataList changes only when the task reports a non-null result; its first value
				// is also shown as a toast.
				if (ObjTool.isNotNull(obj)) { 
					dataList.remove(data);
					delDataInDB(uID, data.user.id);
					AppTool.tsMsg(mContext, obj[0] + "");
					showList();
				}
			}
			
			 
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		});
		 
		// The progress dialog shown above stays up until one of the two callbacks dismisses it.
		task.execute(uID, data.user.id);
	}
	

	/**
	 * 删除数据库的数据
	 * @param uID
	 * @param fID
	 */
	private void delDataInDB(String uID, String fID) {
	}

	
	/********************************         删除朋友    end            ***********************************/
	
	
}
