/*
 * Shows a paged list of Rqb entries in a pull-to-refresh list and opens a NaoNiDialog for a tapped
 * entry. Every load goes through loadData, which writes currPage into searConditionMap and starts
 * a UserSearchTask with one of two callbacks. A pull-down resets to page 1 and uses
 * conListRefreshCallBack, which empties the adapter before showing the result. A pull-up
 * increments currPage and uses conListLoadMoreCallBack, which only appends. Both callbacks reuse
 * conList as a buffer for the latest page, hand it to showList, and switch the list to
 * pull-down-only mode once a page comes back with fewer than 9 entries.
 */
package com.brinovio.activity.rqb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.apps.R;
import com.brinovio.async.UserSearchTask;
import com.brinovio.model.Rqb;
import com.brinovio.model.User;
import com.brinovio.util.StringUtil;
import com.brinovio.view.NaoNiDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RQBFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds only the most recently received page, not everything on screen, because the adapter
	 * keeps the accumulated rows. Replacing it through setConList changes which list the next
	 * callback clears and fills.
	 */
	private List<Rqb> conList = new ArrayList<Rqb>();
	/**
	 * Parameters passed to every UserSearchTask; only the "page" key is written here, and it is
	 * overwritten on each load.
	 */
	private HashMap<String, Object> searConditionMap = new HashMap<String, Object>();
	private RQBAdapter adapter;
	private PullToRefreshListView pullToRefreshListView = null;
	private boolean isLoading;
	private View view;
	private ImageButton imgLeft, imgRight;
	private TextView tvCenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rqb_main, container, false);
		// This must run after view is assigned, because findView looks up children of view.
		initi();
		return view;
	}

	/**
	 * The order matters: findView assigns the widgets that setData and setOnCliker dereference,
	 * and the first load runs last so the adapter already exists when its callback arrives.
	 */
	private void initi() {
		findView();
		setData();
		setOnCliker();
		loadData(conListRefreshCallBack);
	}

	/**
	 * This is the 1-based number of the last requested page. A pull-down resets it to 1, a pull-up
	 * increments it, and a failed load-more decrements it so that a retry asks for the same page.
	 */
	private int currPage = 1;

	/**
	 * The request is asynchronous, and netCallBack decides whether the returned page replaces the
	 * rows or extends them.
	 */
	private void loadData(NetCallBack netCallBack) {
		Log.i("test", "当前页面=" + currPage);
		searConditionMap.put("page", currPage);
		new UserSearchTask(netCallBack).execute(searConditionMap, currPage);
	}

	private void setOnCliker() {
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
	}

	private void setData() {
		tvCenter.setText("接着闹");
		// The adapter is kept on the fragment instance, so when onCreateView runs again the rows
		// it already holds are attached to the new list view instead of being rebuilt.
		if (adapter == null) {
			adapter = new RQBAdapter(getActivity());
		}
		pullToRefreshListView.setAdapter(adapter);
	}

	private void findView() {
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_rqb);
		imgLeft = (ImageButton) view.findViewById(R.id.title_left);
		imgRight = (ImageButton) view.findViewById(R.id.title_right_home);
		tvCenter = (TextView) view.findViewById(R.id.title_center);
		// BOTH enables pull-down refresh and pull-up load-more; the callbacks narrow it to
		// PULL_FROM_START when a short page shows there is nothing further.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		pullToRefreshListView.setOnItemClickListener(new ListViewItemOnClickLIster());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	/**
	 * This appends conList to the adapter rather than replacing its rows, so a caller that wants a
	 * fresh list must clear the adapter first, as the refresh callback does. A null or empty
	 * conList shows a toast instead.
	 */
	public void showList() {
		if (ObjTool.isNotNull(conList)) {
			for (Rqb rqb : conList) {
				Log.i("test", "传入的用户id==" + rqb.getId());
			}
			adapter.addDatas(conList);
		} else {
			AppTool.tsMsg(getActivity(), "无数据");
		}
	}

	public List<Rqb> getConList() {
		return conList;
	}

	public void setConList(List<Rqb> conList) {
		this.conList = conList;
	}

	// 实现OnRefreshListener2接口，在2中包含两个接口onPullDownToRefresh和onPullUpToRefresh
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		// 下拉刷新时触发的动作
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String mLabel = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
			// Resetting to page 1 makes the refresh restart paging from the top.
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		// 上拉加载时触发的动作
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is incremented before the request; if the load fails,
			// conListLoadMoreCallBack.onError undoes it.
			currPage++;
			loadData(conListLoadMoreCallBack);
		}
	}

	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... data) {
			isLoading = true;
			// This stops the pull animation first, so the animation ends even when data is null
			// and nothing is shown.
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(data)) {
				// Clearing both the adapter and conList makes a refresh replace the rows. For
				// example, after pages 1 to 3 have loaded, a pull-down leaves only the new page 1
				// on screen.
				adapter.clearDatas();
				conList.clear();
				conList.addAll((List<Rqb>) data[0]);
				Log.i("test", "数据的大小=" + conList.size());
				showList();
			}
			// 榜上不列本人: 有本人的满页只有 9 条
			if (conList.size() < 9) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... data) {
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(getActivity(), data[0] + "");
		}
	};

	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... data) {
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(data)) {
				// Only conList is cleared, not the adapter, so showList appends the new page below
				// the rows already shown.
				conList.clear();
				conList.addAll((List<Rqb>) data[0]);
				showList();
			}
			// Unlike the refresh callback, this never restores BOTH, so once a short page arrives,
			// load-more stays off until a pull-down refresh returns 9 or more entries.
			if (conList.size() < 9) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... data) {
			// This rolls back the increment made in onPullUpToRefresh, so the next pull-up
			// requests the same page again.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(getActivity(), data[0] + "");
		}
	};

	class ListViewItemOnClickLIster implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
			Adapter ada = adapterView.getAdapter();
			// The item is read through the AdapterView's own adapter by position, not from
			// conList, which holds only the last page.
			Rqb rqb = (Rqb) ada.getItem(position);
			// The Rqb fields are copied into a User because NaoNiDialog is built from a User.
			User user = new User();
			user.avatar = rqb.getAvatar();
			user.firstWord = rqb.getFirstWord();
			user.geopoiid = rqb.getGeopoiid();
			user.id = rqb.getId();
			user.isDisturb = rqb.getIsDisturb();
			user.male = rqb.getSex();
			user.mobile = rqb.getMobile();
			user.nickName = rqb.getNickname();
			String pAlbumViewAll = rqb.getAlbumsViewAll();
			String pAlbumViewFriend = rqb.getAlbumsViewFriend();
			String pAudioViewAll = rqb.getAudioViewAll();
			String pAudioViewFriend = rqb.getAudioViewFriend();
			String pVideoViewAll = rqb.getVideoViewAll();
			String pVideoViewFriend = rqb.getVideoViewFriend();
			// Each visibility flag is set only when its string is non-empty; otherwise the User
			// field keeps its default. Boolean.parseBoolean returns true only for "true" in any
			// letter case, so a value such as "1" gives false.
			if (!StringUtil.isNullOrEmpty(pAlbumViewAll)) {
				user.pAlbumViewAll = Boolean.parseBoolean(pAlbumViewAll);
			}
			if (!StringUtil.isNullOrEmpty(pAlbumViewFriend)) {
				user.pAlbumViewFriend = Boolean.parseBoolean(pAlbumViewFriend);
			}
			if (!StringUtil.isNullOrEmpty(pAudioViewAll)) {
				user.pAudioViewAll = Boolean.parseBoolean(pAudioViewAll);
			}
			if (!StringUtil.isNullOrEmpty(pAudioViewFriend)) {
				user.pAudioViewFriend = Boolean.parseBoolean(pAudioViewFriend);
			}
			if (!StringUtil.isNullOrEmpty(pVideoViewAll)) {
				user.pVideoViewAll = Boolean.parseBoolean(pVideoViewAll);
			}
			if (!StringUtil.isNullOrEmpty(pVideoViewFriend)) {
				user.pVideoViewFriend = Boolean.parseBoolean(pVideoViewFriend);
			}
			user.recetime = rqb.getCreated();
			user.signature = rqb.getSignature();
			user.iyrNum = rqb.getSystemNum();
			NaoNiDialog dialog = new NaoNiDialog(getActivity(), user);
			dialog.show();
		}
	}
}
