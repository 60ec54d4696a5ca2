/*
 * Lists a user's video or audio items in a pull-to-refresh list that pages through ListVideoTask:
 * pulling down reloads page one and pulling up fetches the next page. setType fixes the user and
 * the adapter type before the view is built. onCreateView reads an isChoose argument that changes
 * what a tap does. In choose mode the item's URL and description go back to the host activity;
 * otherwise amr audio opens a playback popup and video items open VideoPlayerUserActivity. The
 * load callbacks share conList as a buffer for the latest page and switch pull-up off after a
 * short page, and the owner can long-press an item to delete it.
 */
package com.brinovio.activity.Video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.apps.R;
import com.brinovio.async.ListVideoTask;
import com.brinovio.async.UserVideoDelTask;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.util.ArrayList;
import java.util.List;

public class VedioFragment extends Fragment {

	private View view;
	private String type;
	private User user;

	/**
	 * Page number sent with each request. loadFirst resets it to 1, loadMore raises it, and a
	 * failed load-more lowers it again.
	 */
	private int currPage = 1;
	/**
	 * Holds only the page returned by the most recent request.
	 */
	private List<UserVAudio> conList = new ArrayList<UserVAudio>();

	private PullToRefreshListView pullToRefreshListView = null;
	private AtudioAdapter adapter;
	private boolean isLoading;
	
	public VedioFragment() {

	}

	/**
	 * Falls back to the logged-in user when no user is given. setData reads type later, so call
	 * this before the view is created.
	 */
	public void setType(String type, User user) {
		this.type = type;
		this.user =  (user == null ? UserUtil.readUser() : user);
	}

	private PopupWindowAudioPlay choosePopWin;
	/**
	 * 是否为选择模式（1 为选择后返回结果）
	 */
	private int isChoose=0;
	
	/**
	 * For the owner, the popup gets the local path and a null user. For other users, it gets a
	 * null local path and the viewed user.
	 */
	private void showChosPop(String localPath, String url,String desc) {
		/* 弹出音频播放框 */
		if (user.id.equals(UserUtil.readUser().id)) {
			choosePopWin = new PopupWindowAudioPlay(getActivity(), localPath,
					url,desc, null);
		} else {
			choosePopWin = new PopupWindowAudioPlay(getActivity(), null, url,desc,
					user);
		}
		choosePopWin.showAtLocation((View) view.findViewById(R.id.audio_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.audio_fragment, container, false);
		// Any failure reading the argument, including a null arguments bundle, falls back to
		// normal mode 0.
		try {
			//获取isChoose 值，判断是否为选择模式
			isChoose = getArguments().getInt("isChoose", 0);
		} catch (Exception e) {
			e.printStackTrace();
			isChoose=0;
		}
		init();
		
		return view;
	}

	private void init() {
		findView();
		setData();
		setOncliker();
	}

	/**
	 * ListView的监听
	 */
	private void setOncliker() {
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserVAudio userVAudio = (UserVAudio) parent.getAdapter().getItem(position);
				String videoUrl = userVAudio.videoUrl;
				String desc = userVAudio.desc;
				//选择 视频或者音频
				if(isChoose == 1){
				   // NaoNaoSettingActivity is not started here; the intent only carries the URL
				   // and description back as the result before the activity closes.
				   Intent intent = new Intent(getActivity(), NaoNaoSettingActivity.class);
				   intent.putExtra("videotv_select_audioPath",videoUrl);
				   intent.putExtra("desc",desc);
				   getActivity().setResult(Activity.RESULT_OK, intent);
			       getActivity().finish();
				}
				else{
					//播放音频
					if (videoUrl.contains(".amr")) {
						showChosPop(FileSavePathHelper.getAudioSavePath()
								+ videoUrl.substring(videoUrl
										.lastIndexOf("/") + 1), videoUrl,userVAudio.desc);
					} else if("video".equals(userVAudio.type)){
						//播放视频
						Bundle b = new Bundle();
						// Items whose type is video open the player with the item and the viewed
						// user. Items that are neither amr nor video do nothing on tap.
						b.putSerializable("uvData", userVAudio);
						b.putSerializable("fUser", user);

						Intent intent = new Intent();
						intent.setClass(getActivity(), VideoPlayerUserActivity.class);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}
		});
		pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View view,final int pos, long arg3) {
						showSure(pos);
						// Consumes the long press only for the owner; for other viewers showSure
						// shows nothing and false leaves the event unconsumed.
						return user.id.equals(UserUtil.readUser().id);
					}
				});
	}

	// 加载第一页数据
	private void loadFirst() {
		currPage = 1;
		loadData(conListRefreshCallBack);
	}

	// 加载更多数据
	private void loadMore() {
		currPage++;
		loadData(conListLoadMoreCallBack);
	}

	/**
	 * An empty page shows a no-data toast instead of updating the adapter.
	 */
	public void showList() {
		if (conList.size() != 0) {
			adapter.addDatas(conList);
		}else{
			AppTool.tsMsg(getActivity(), "无数据");
		}
	}

	private void loadData(NetCallBack netCallBack) {
		// With no user, no request is sent and no callback runs for that pull.
		if (user != null){
		    new ListVideoTask(netCallBack).execute(user.id, UserUtil.readUser().id,
				currPage);
		}
	}

	private void setData() {
		if (adapter == null) {
			adapter = new AtudioAdapter(getActivity());
		}
		// Only the exact strings audio and vedio are passed to the adapter; any other type leaves
		// the adapter's type unchanged.
		if ("audio".equals(type)) {
			adapter.setType("audio");
		} else if ("vedio".equals(type)) {
			adapter.setType("vedio");
		}
		pullToRefreshListView.setAdapter(adapter);
		loadFirst();
	}

	private void findView() {
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.audio_list);
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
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
			//加载更多数据
			loadMore();
		}
	}

	/**
	 * 加载更多的call
	 */
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			conList.clear();

			if (ObjTool.isNotNull(obj)) {
				conList.clear();
				conList.addAll((List<UserVAudio>) obj[0]);
				showList();
			}
			// Fewer than 10 items, or a null result, is treated as the last page and switches
			// pull-up off; only the refresh callback turns it back on.
			if (conList.size() < 10) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}
		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			// Rolls back the page raised in loadMore, so a failed page 3 leaves currPage at 2 and
			// the next pull-up retries page 3.
			currPage--;
			AppTool.tsMsg(getActivity(), obj[0] + "");
		}
	};

	/**
	 * 刷新的call
	 */
	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			isLoading = true;
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				adapter.clearDatas();
				conList.clear();
				conList.addAll((List<UserVAudio>) obj[0]);
				showList();
			}
			// With currPage at 1, 7 items turn pull-up off and 10 restore both directions.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... obj) {
			// Only the pull indicator is stopped; the list contents are kept.
			pullToRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * 删除视频
	 */
	private void delVideoToServer(final int pos) {
		// pos - 1 converts the long-press position into an index in the adapter's list. The id is
		// read when the request starts, and the row is removed only on a successful reply.
		new UserVideoDelTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				if (ObjTool.isNotNull(obj)) {
					adapter.getUserList().remove(pos - 1);
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "删除成功",Toast.LENGTH_LONG).show();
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
 
	private void showSure(final int pos) {
		// The confirmation dialog appears only when the viewed user is the logged-in user, and its
		// negative button runs the delete.
		if (user.id.equals(UserUtil.readUser().id)) {
			new AlertDialog.Builder(getActivity()).setTitle("确认删除")
					.setMessage("确认删除该条内容?")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delVideoToServer(pos);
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
