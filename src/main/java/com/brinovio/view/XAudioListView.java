/*
 * Shows one user's audio items in a pull-to-refresh list that is filled page by page from
 * ListAudioTask, and acts on a tapped item. initData stores the user ID and a from-flag, resets to
 * page 1 and starts the first load. Pulling down reloads page 1, pulling up appends the next page,
 * and both callbacks share conList and switch off pull-up after a short page. The from-flag
 * decides whether a tap hands the item's URL to NaoNaoSettingActivity or plays a locally saved
 * .amr file.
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
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.UserAudioActivity;
import com.brinovio.adapter.AudioListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ListAudioTask;
import com.brinovio.common.FromFlag;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.AudioPlayUtil;

import java.util.ArrayList;
import java.util.List;

public class XAudioListView extends BaseFrameLayout
{
	private PullToRefreshListView pullToRefreshListView = null;
	private int currPage = 1; 
	private List<UserVAudio> conList = new ArrayList<UserVAudio>();
	private AudioListAdapter conListAdapter = null;
	String userID;
	public boolean isLoading = false;
	/**
	 * Set by initData and read on each item tap; only FromFlag.USER_VIDEO_F_NAONAOMODE selects the
	 * hand-off branch, and any other value selects local playback.
	 */
	int fromFlag=0;
	
	public XAudioListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XAudioListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XAudioListView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		loadingView = view.findViewById(R.id.loading_view);
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,	int pos, long id) 
			{
				// pos runs one higher than the conList index, so pos-1 selects the tapped item.
				UserVAudio data=conList.get(pos-1);
			    if(fromFlag==FromFlag.USER_VIDEO_F_NAONAOMODE)
			    {
			    	// Passes the item's videoUrl with type "audio" and toTypePos 5, opens
			    	// NaoNaoSettingActivity with the activities above it cleared, then finishes
			    	// the host. The cast means the host context must be a UserAudioActivity.
			    	Bundle b=new Bundle();
					b.putString("url", data.videoUrl);
					b.putInt("toTypePos", 5);
					b.putString("type", "audio");
					TranTool.toActClearTop(mContext, NaoNaoSettingActivity.class,b);
					((UserAudioActivity)mContext).finish();
			    }else
			    {
			    	String text=data.videoUrl;
					// Only URLs containing ".amr" are played; other taps in this branch do
					// nothing.
					if(text.contains(".amr"))
					{
						// Plays the local copy: the text after the last '/' becomes the file name,
						// so "a/b/clip.amr" plays clip.amr under getAudioSavePath().
						AudioPlayUtil.playMusic(FileSavePathHelper.getAudioSavePath()+text.substring(text.lastIndexOf("/")+1));
					}
			    }
			}
		});
	}
	
	/**
	 * Stores both values used by later pulls and taps, then shows the loading view until the first
	 * refresh callback hides it.
	 */
	public void initData(String userID,int fromFlag)
	{
		this.userID = userID;
		this.fromFlag=fromFlag;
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
				conList.addAll((List<UserVAudio>)obj[0]);
				showList();
			}
			// Ten items per page count as full: on page 1, 4 items gives 4 < 10 and turns pull-up
			// off, while 10 items restores BOTH.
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
				conList.addAll((List<UserVAudio>)obj[0]);
				showList();
			}
			// This only narrows the mode; for example, on page 2 a total of 15 < 20 ends paging
			// until a refresh sets BOTH again.
			if(conList.size()<currPage*10)
			{
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}
		
		@Override
		public void onError(Object... obj) 
		{
			pullToRefreshListView.onRefreshComplete();
			// Undoes the increment made in onPullUpToRefresh, so the next pull-up retries the same
			// page.
			currPage-=1;
			AppTool.tsMsg(mContext, obj[0]+"");
		}
	};
	
	private void loadData(NetCallBack netCallBack)
	{
		ListAudioTask listAudioTask = new ListAudioTask(netCallBack);
		// Sends the current userID and currPage, and the result comes back through the callback
		// passed in.
		listAudioTask.execute(userID,currPage);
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
			// The page number advances before the request, and a failed request steps it back in
			// the load-more onError.
			currPage+=1;
			loadData(conListLoadMoreCallBack);
		}
	}
	
	public void showList() {
		if(ObjTool.isNotNull(conList))
		{
			if(conListAdapter==null)
			{
				// The adapter is built once over conList itself, and later loads only notify it of
				// changes.
				conListAdapter=new AudioListAdapter(conList,mContext);
				pullToRefreshListView.setAdapter(conListAdapter);
			}else
			{
				conListAdapter.notifyDataSetChanged();
			}
		}else
			AppTool.tsMsg(mContext, "无数据");
	}
}
