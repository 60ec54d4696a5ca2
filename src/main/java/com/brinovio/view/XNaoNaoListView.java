/*
 * Lists NaoNaoStruct items for a user in a pull-to-refresh list, fetched one page at a time by
 * ListNaoNaoTask. initData shows the loading view and requests page 1. Pulling down reloads from
 * page 1; pulling up requests the next page and appends it. Both callbacks fill the shared conList
 * that NaoNaoListAdapter wraps, then set the list mode from conList size against currPage times
 * 10, so pull-up turns off after a short page. Outside code can read or replace conList through
 * its getter and setter.
 */
package com.brinovio.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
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
import com.o.util.ObjTool;
import com.brinovio.adapter.NaoNaoListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ListNaoNaoTask;
import com.brinovio.model.NaoNaoStruct;

import java.util.ArrayList;
import java.util.List;

public class XNaoNaoListView extends BaseFrameLayout {

	String userID; //用户ID
	 
	private PullToRefreshListView pullToRefreshListView = null;
	/**
	 * 1-based page sent with each request. A refresh resets it, pull-up increments it first, and a
	 * failed load-more decrements it.
	 */
	private int currPage = 1;
	/**
	 * The adapter is created over this list object once, so callbacks clear and append to it
	 * rather than reassigning it.
	 */
	private List<NaoNaoStruct> conList = new ArrayList<NaoNaoStruct>();
	private NaoNaoListAdapter conListAdapter = null;

	/**
	 * Set true by the first successful refresh; unlike the friend view, initData here does not
	 * check it and always reloads.
	 */
	public boolean isLoading = false;
	 
	public XNaoNaoListView(Context context) {
		super(context);
		init(context);
	}

	public XNaoNaoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XNaoNaoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this); 
		
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		loadingView = view.findViewById(R.id.loading_view);
		
		// Both directions start enabled until a short page switches the list to PULL_FROM_START.
		pullToRefreshListView.setMode(Mode.BOTH);
		//刷新监听
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		//列表点击
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				NaoNaoStruct struct = conList.get(pos-1);
				
			}
		});
		
	}
	
	
	/**
	 * 刷新监听 2
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		@SuppressWarnings("unused")
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String mLabel = DateUtils.formatDateTime(mContext.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);

			// Restarting at page 1 pairs with conListRefreshCallBack, which clears conList before
			// adding the new results.
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advanced before the request so ListNaoNaoTask receives the next page; onError of the
			// load-more callback steps it back.
			currPage++;
			loadData(conListLoadMoreCallBack);
		}

	}

	/**
	 * 初始化页面
	 * @param userID
	 */
	public void initData(String userID) {
			// Shows the loading view before the request; the refresh callback hides it on both
			// success and error.
			this.userID = userID;
			currPage = 1;
			showLoading(loadingView);
			loadData(conListRefreshCallBack);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(NetCallBack netCallBack) {
		// Runs asynchronously with userID and currPage; the callback passed in decides whether
		// results replace or extend conList.
		new ListNaoNaoTask(netCallBack).execute(userID, currPage);
	}
	
	/**
	 * 刷新列表
	 */
	public void showList() { 
		// The adapter is created only on the first call with data; later calls just notify it.
		// When isNotNull fails, a toast is shown and the list is left untouched.
		if (ObjTool.isNotNull(conList)) {
			if (conListAdapter == null) { 
				conListAdapter = new NaoNaoListAdapter(conList, mContext);
				pullToRefreshListView.setAdapter(conListAdapter);
			} else {
				conListAdapter.notifyDataSetChanged();
			}
		} else {
			AppTool.tsMsg(mContext, "无数据");
		}  
	}
	
	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object... obj) {
			isLoading = true;
			disLoading(loadingView);
			pullToRefreshListView.onRefreshComplete();

			// The clear happens inside this check, so a refresh that returns nothing keeps the old
			// items on screen.
			if (ObjTool.isNotNull(obj)) {
				conList.clear();
				conList.addAll((List<NaoNaoStruct>) obj[0]);
				showList();
			}

			// With currPage 1, 4 items (4 < 10) leave only pull-down, while 10 or more restore
			// Mode.BOTH.
			if (conList.size() < currPage * 10) {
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
			pullToRefreshListView.onRefreshComplete();

			// When nothing is delivered, conList is unchanged but currPage has advanced. For
			// example, 20 items at page 3 give 20 < 30, so pull-up is switched off below.
			if (ObjTool.isNotNull(obj)) {
				conList.addAll((List<NaoNaoStruct>) obj[0]);
				showList();

			}
			// true hasMoreData 页面比 coneList 大 表示已经加载完成
			if (conList.size() < currPage * 10) {
				// Disable pull up to refresh event
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... obj) {
			// Undoes the increment from onPullUpToRefresh so the same page is requested again on
			// the next pull-up.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};
	
	

	/**
	 * Returns the live list, so changes made through it appear after the next showList or adapter
	 * notification.
	 */
	public List<NaoNaoStruct> getConList() {
		return conList;
	}

	/**
	 * Replaces the field but not the adapter's list. showList builds an adapter over the new list
	 * only while conListAdapter is still null.
	 */
	public void setConList(List<NaoNaoStruct> conList) {
		this.conList = conList;
	}
	
}
