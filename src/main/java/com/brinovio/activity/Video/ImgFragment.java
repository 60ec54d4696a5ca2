/*
 * Shows a user's album images in a pull-to-refresh list that pages through ListAlbumTask: pulling
 * down reloads page one and pulling up fetches the next page. onCreateView inflates the layout and
 * then init finds the list, attaches the adapter, starts the first load and registers the tap and
 * long-press handlers. The two load callbacks share conList as a buffer for the latest page, and
 * they switch pull-up off once a short page arrives. Tapping an item opens ViewImgActivity, and
 * the owner can long-press an item to delete it on the server. setType or setUser must supply the
 * user before the view is created, because the first load reads that user's id.
 */
package com.brinovio.activity.Video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.apps.R;
import com.brinovio.async.ListAlbumTask;
import com.brinovio.async.UserAlbumDelTask;
import com.brinovio.model.User;
import com.brinovio.model.UserAlbum;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.util.ArrayList;
import java.util.List;

public class ImgFragment extends Fragment {

	private View view;
	private String type;
	private User user;

	/**
	 * Page number sent with each request. It starts at 1, loadFirst resets it, loadMore raises it,
	 * and a failed load-more rolls it back.
	 */
	private int currPage = 1;
	/**
	 * Holds only the page returned by the most recent request, not the whole list; showList hands
	 * it to the adapter.
	 */
	private List<UserAlbum> conList = new ArrayList<UserAlbum>();

	private PullToRefreshListView pullToRefreshListView = null;
	private ImgAdapter adapter;
	private boolean isLoading;

	public ImgFragment() {

	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Call this before the view is created, because setData starts a load with this user's id.
	 */
	public void setType(String type, User user) {
		this.type = type;
		this.user = user;
	}

	private PopupWindowAudioPlay choosePopWin;

	/**
	 * Shows an audio popup at the bottom centre of the list. When the viewed user is the logged-in
	 * user the popup gets a null user; otherwise it gets the viewed user.
	 */
	private void showChosPop(String localPath, String url,String desc) {
		/* 弹出音频播放框 */
		Log.i("test", "音频地址" + url);
		if (user.id.equals(UserUtil.readUser().id)) {
			choosePopWin = new PopupWindowAudioPlay(getActivity(), localPath,
					url,desc, null);
		} else {
			choosePopWin = new PopupWindowAudioPlay(getActivity(), localPath,
					url,desc, user);
		}
		choosePopWin.showAtLocation((View) view.findViewById(R.id.audio_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Closes the popup only if one was created and is still on screen.
	 */
	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.audio_fragment, container, false);
		init();
		return view;
	}

	/**
	 * findView must run first, since setData and setOncliker both use the list that it looks up.
	 */
	private void init() {
		findView();
		setData();
		setOncliker();
	}

	private void setOncliker() {
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						UserAlbum userAlbum = (UserAlbum) parent.getAdapter()
								.getItem(position);
						// Passes the image URL and the viewed user's id to ViewImgActivity.
						Bundle b = new Bundle();
						b.putString("imgUrl", userAlbum.imgUrl);
						b.putString("userID", user.id);

						Intent intent = new Intent();
						intent.setClass(getActivity(), ViewImgActivity.class);
						intent.putExtras(b);
						startActivity(intent);
					};
				});
		pullToRefreshListView
				.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						/* 弹出删除确认对话框 */
						showSure(position);
						// Returning true consumes the long press even when showSure shows nothing
						// because the viewer is not the owner.
						return true;
					}
				});
	}
	
	//加载第一页数据
	private void loadFirst() {
		// Resetting to page 1 makes the refresh callback's size check compare against a single
		// page of 10.
		currPage = 1;
		loadData(conListRefreshCallBack);
	}
	
	//加载更多数据
	private void loadMore() {
		// The page is raised before the request is sent; onError in conListLoadMoreCallBack lowers
		// it again if the request fails.
		currPage++;
		loadData(conListLoadMoreCallBack);
	}

	/**
	 * An empty page leaves the adapter untouched.
	 */
	public void showList() {
		if (conList.size() != 0) {
			adapter.addDatas(conList);
		}
	}

	private void loadData(NetCallBack netCallBack) {
		// The arguments are the viewed user's id, the logged-in user's id and the page number.
		new ListAlbumTask(netCallBack).execute(user.id, UserUtil.readUser().id,
				currPage);
	}

	private void setData() {
		// Keeps an existing adapter when the view is recreated and reattaches it to the new list.
		if (adapter == null) {
			adapter = new ImgAdapter(getActivity());
		}
		pullToRefreshListView.setAdapter(adapter);
		loadFirst();
	}

	private void findView() {
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.audio_list);
		// Starts with both pull directions enabled; the load callbacks narrow this to pull-down
		// only when a page comes back short.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
				pullToRefreshListView));
	}

	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		/**
		 * 下拉时触发
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the header with the current date and time in abbreviated form before
			// reloading.
			String label = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			loadFirst();
		}

		/**
		 * 上拉时触发
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多数据
			loadMore();
		}
	}

	/**
	 * Handles a next-page result. Unlike the refresh callback, it never calls adapter.clearDatas()
	 * before showList.
	 */
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			conList.clear();

			if (ObjTool.isNotNull(obj)) {
				conList.clear();
				conList.addAll((List<UserAlbum>) obj[0]);
				showList();
			}
			// A page with fewer than 10 items is treated as the last one, so pull-up is switched
			// off. For example, 4 items on page 3 leave only pull-down, and so does a null result,
			// which leaves conList empty. Only the refresh callback turns pull-up back on.
			if (conList.size() < 10) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			// Rolls back the page raised in loadMore, so the next pull-up asks for the same page
			// again. For example, a failed page 3 leaves currPage at 2.
			currPage--;
			AppTool.tsMsg(getActivity(), obj[0] + "");
		}
	};

	NetCallBack conListRefreshCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... obj) {
			isLoading = true;
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				adapter.clearDatas();
				conList.clear();
				conList.addAll((List<UserAlbum>) obj[0]);
				showList();
			}
			// With currPage at 1, this needs a full page of 10: 7 items turn pull-up off and 10
			// turn it back on. If the result was null, conList still holds its previous contents.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... obj) {
			// On failure only the pull indicator is stopped; the list and the page number stay as
			// they were.
			pullToRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * pos is the long-press position; pos - 1 indexes the adapter's list, so position 1 maps to
	 * its first item. The item's id is read when the request starts, and that index is removed
	 * only after the server reports success.
	 */
	private void delAlbumToServer(final int pos) {
		new UserAlbumDelTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				if (ObjTool.isNotNull(obj)) {
					adapter.getUserList().remove(pos - 1);
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onError(Object... obj) {
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(getActivity(), obj[0] + "");
				}
			}
		}).execute(adapter.getUserList().get(pos - 1).id);
	}

	/**
	 * Deletion is offered only when the viewed user is the logged-in user. The delete runs from
	 * the negative button and cancel from the positive one.
	 */
	private void showSure(final int pos) {
		if (user.id.equals(UserUtil.readUser().id)) {
			new AlertDialog.Builder(getActivity()).setTitle("确认删除")
					.setMessage("确认删除该条内容?")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delAlbumToServer(pos);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
}
