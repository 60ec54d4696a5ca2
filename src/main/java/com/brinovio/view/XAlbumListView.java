/*
 * Shows one user's albums in a pull-to-refresh list that is filled page by page from
 * ListAlbumTask. initData stores the user ID, resets to page 1 and starts the first load. After
 * that, pulling down reloads page 1 through the refresh callback and pulling up fetches the next
 * page through the load-more callback. Both callbacks write into the shared conList, which
 * showList binds to a single AlbumListAdapter, and they switch the list's mode so pull-up is
 * turned off once a page comes back short.
 */
package com.brinovio.view;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.view.BaseFrameLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.adapter.AlbumListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ListAlbumTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.UserAlbum;

import java.util.ArrayList;
import java.util.List;

public class XAlbumListView extends BaseFrameLayout
{
	private PullToRefreshListView pullToRefreshListView = null;
	/**
	 * 1-based page number sent with each request: pull-down resets it to 1, pull-up increments it
	 * before loading, and a failed load-more steps it back.
	 */
	private int currPage = 1; 
	/**
	 * Backing list for the adapter: cleared and refilled on refresh, appended to on load-more, so
	 * the adapter sees changes in place.
	 */
	private List<UserAlbum> conList = new ArrayList<UserAlbum>();
	private AlbumListAdapter conListAdapter = null;
	/**
	 * Set to true after a successful refresh and not reset anywhere in this class.
	 */
	public boolean isLoading = false;
	String userID;
	
	public XAlbumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XAlbumListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XAlbumListView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		loadingView = view.findViewById(R.id.loading_view);
		// BOTH allows pull-down refresh and pull-up load-more until a short page turns pull-up
		// off.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
	}
	
	/**
	 * Every later pull reuses the userID stored here, so this must run before the first gesture.
	 */
	public void initData(String userID)
	{
		this.userID = userID;
		currPage = 1;
		showLoading(loadingView);
		loadData(conListRefreshCallBack);
	}
	
	//刷新
	NetCallBack conListRefreshCallBack=new NetCallBack()
	{
		@Override
		public void onSuccess(Object... obj) 
		{
			isLoading = true;
			disLoading(loadingView);
			pullToRefreshListView.onRefreshComplete();
			if(ObjTool.isNotNull(obj))
			{
				// Refresh replaces the whole list instead of appending, so page 1 is not shown
				// twice.
				conList.clear();
				conList.addAll((List<UserAlbum>)obj[0]);
				showList();
			}
			// Ten items per page count as a full page: on page 1, 7 items gives 7 < 10 and turns
			// pull-up off, while 10 items keeps BOTH.
			if(conList.size()<currPage*10)
			{
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}else
			{
				pullToRefreshListView.setMode(Mode.BOTH);
			}
		}
	
		@Override
		public void onError(Object... obj) 
		{
			disLoading(loadingView);
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0]+"");
		}
	};
	
	//分页加载
	NetCallBack conListLoadMoreCallBack=new NetCallBack() 
	{
		@Override
		public void onSuccess(Object... obj)
		{
			pullToRefreshListView.onRefreshComplete();
			if(ObjTool.isNotNull(obj))
			{
				// Appends the new page after the rows already shown.
				conList.addAll((List<UserAlbum>)obj[0]);
				showList();
			}
			// This only narrows the mode; for example, on page 3 a total of 26 < 30 means the last
			// page was short. Pull-up returns only when a refresh restores BOTH.
			if(conList.size()<currPage*10)
			{
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}
		
		@Override
		public void onError(Object... obj) 
		{
			pullToRefreshListView.onRefreshComplete();
			// Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
			// same page again.
			currPage-=1;
			AppTool.tsMsg(mContext, obj[0]+"");
		}
	};
	
	private void loadData(NetCallBack netCallBack)
	{
		ListAlbumTask listAlbumTask = new ListAlbumTask(netCallBack);
		// Sends the current userID and currPage, and the result comes back through the callback
		// passed in.
		listAlbumTask.execute(userID,currPage);
	} 
	
	class MyOnRefreshListener2	implements OnRefreshListener2<ListView>
	{	
		private PullToRefreshListView mPtflv;		
		public MyOnRefreshListener2(PullToRefreshListView ptflv) 
		{
			this.mPtflv = ptflv;
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) //下拉刷新
		{			
			// Label showing the current date and time in abbreviated form, displayed as the
			// last-updated time in the pull header.
			String mLabel = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
			// 下拉更新的时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
			// Back to page 1, so the following short-page check compares against 10.
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) //上拉加载更多
		{
			currPage+=1;
			loadData(conListLoadMoreCallBack);
		}
	}
	
	public void showList() {
		if(ObjTool.isNotNull(conList))
		{
			if(conListAdapter==null)
			{
				// The adapter is built once over conList itself, so later loads only need to
				// notify it while conList stays the same object.
				conListAdapter=new AlbumListAdapter(conList,mContext,userID);
				pullToRefreshListView.setAdapter(conListAdapter);
			}else
			{
				conListAdapter.notifyDataSetChanged();
			}
		}else
			AppTool.tsMsg(mContext, "无数据");
	}
	
	public List<UserAlbum> getConList() {
		return conList;
	}

	public void setConList(List<UserAlbum> conList) {
		this.conList = conList;
	}
	
	class ListViewItemOnClickLIster implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View itemView,int pos,long id) 
		{
			Bundle b=new Bundle();;
			// pos runs one higher than the conList index, so pos-1 selects the row; the image
			// address is ServerPath.IMG_PATH followed by the item's imgUrl.
			b.putString("imgUrl", ServerPath.IMG_PATH+conList.get(pos-1).imgUrl);
			b.putString("userID", userID);
			TranTool.toAct(mContext, ViewImgActivity.class,b);
		}
	}
}
