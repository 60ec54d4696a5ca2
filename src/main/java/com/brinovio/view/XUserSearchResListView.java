package com.brinovio.view;

import android.app.Activity;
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
import com.brinovio.adapter.UserSearchResListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.UserSearchTask;
import com.brinovio.model.Rqb;
import com.brinovio.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户搜索结果列表 (分页), 点击弹出用户对话框
 */
public class XUserSearchResListView extends BaseFrameLayout {

	private HashMap<String, Object> conditionMap; //搜索条件
	private PullToRefreshListView pullToRefreshListView = null;
	private int currPage = 1;
	private List<Rqb> conList = new ArrayList<Rqb>();
	private UserSearchResListAdapter conListAdapter = null;

	public XUserSearchResListView(Context context) {
		super(context);
		init(context);
	}

	public XUserSearchResListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XUserSearchResListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_p_conlist, this);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		loadingView = view.findViewById(R.id.loading_view);
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String mLabel = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
				currPage = 1;
				loadData(conListRefreshCallBack);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currPage++;
				loadData(conListLoadMoreCallBack);
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Rqb rqb = (Rqb) parent.getItemAtPosition(pos);
				new NaoNiDialog((Activity) getContext(), toUser(rqb)).show();
			}
		});
	}

	/**
	 * 初始化页面
	 * @param conditionMap 搜索条件
	 */
	public void initData(HashMap<String, Object> conditionMap) {
		this.conditionMap = conditionMap;
		currPage = 1;
		showLoading(loadingView);
		loadData(conListRefreshCallBack);
	}

	private void loadData(NetCallBack netCallBack) {
		conditionMap.put("page", currPage);
		new UserSearchTask(netCallBack).execute(conditionMap, currPage);
	}

	/** 搜索结果转为 User */
	private User toUser(Rqb rqb) {
		User user = new User();
		user.avatar = rqb.getAvatar();
		user.thumb = rqb.getAvatar();
		user.firstWord = rqb.getFirstWord();
		user.geopoiid = rqb.getGeopoiid();
		user.id = rqb.getId();
		user.isDisturb = rqb.getIsDisturb();
		user.male = rqb.getSex();
		user.mobile = rqb.getMobile();
		user.nickName = rqb.getNickname();
		user.pAlbumViewAll = Boolean.parseBoolean(rqb.getAlbumsViewAll());
		user.pAlbumViewFriend = Boolean.parseBoolean(rqb.getAlbumsViewFriend());
		user.pAudioViewAll = Boolean.parseBoolean(rqb.getAudioViewAll());
		user.pAudioViewFriend = Boolean.parseBoolean(rqb.getAudioViewFriend());
		user.pVideoViewAll = Boolean.parseBoolean(rqb.getVideoViewAll());
		user.pVideoViewFriend = Boolean.parseBoolean(rqb.getVideoViewFriend());
		user.recetime = rqb.getCreated();
		user.signature = rqb.getSignature();
		user.iyrNum = rqb.getSystemNum();
		return user;
	}

	private void showList() {
		if (ObjTool.isNotNull(conList)) {
			if (conListAdapter == null) {
				conListAdapter = new UserSearchResListAdapter(conList, mContext);
				pullToRefreshListView.setAdapter(conListAdapter);
			} else {
				conListAdapter.notifyDataSetChanged();
			}
		} else {
			AppTool.tsMsg(mContext, "无数据");
			if (conListAdapter != null) {
				conListAdapter.notifyDataSetChanged();
			}
		}
	}

	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object... obj) {
			disLoading(loadingView);
			pullToRefreshListView.onRefreshComplete();
			conList.clear();
			if (ObjTool.isNotNull(obj)) {
				conList.addAll((List<Rqb>) obj[0]);
			}
			showList();
			pullToRefreshListView.setMode(conList.size() < currPage * 10 ? Mode.PULL_FROM_START : Mode.BOTH);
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
			if (ObjTool.isNotNull(obj)) {
				conList.addAll((List<Rqb>) obj[0]);
				showList();
			}
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... obj) {
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};
}
