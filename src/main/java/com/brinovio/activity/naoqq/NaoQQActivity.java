/*
 * Shows the current user's paged list of posts, fetched 20 per page by ListPyqTask and drawn
 * through NaoqqAdapter. onCreate runs initi, which finds the views, binds the adapter, wires the
 * clicks and then starts the first load. A pull-down reloads page 1 and replaces the list, while a
 * pull-up asks for the next page and appends it. The two callbacks share currPage and conList with
 * the refresh listener, and conList only ever holds the rows of the latest response. Tapping an
 * audio row opens a playback popup, and tapping a video row opens the video player screen.
 */
package com.brinovio.activity.naoqq;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.async.ListPyqTask;
import com.brinovio.model.PyqStruct;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaoQQActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton imgRight;
	private ImageButton imgLeft;
	private TextView tvCenter;
	private NoScrollListView listView;
	private NaoqqAdapter conListAdapter;
	PullToRefreshScrollView pullToRefreshListView;
	private User user;
	/**
	 * 1-based page number sent as "page": a pull-down resets it to 1, a pull-up raises it before
	 * loading, and a failed load-more lowers it again.
	 */
	private int currPage = 1;
	/**
	 * Rows of the most recent response only; the adapter keeps the rows already shown.
	 */
	private List<PyqStruct> conList = new ArrayList<PyqStruct>();
	private PopupWindowAudioPlay choosePopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nao_qq_main);
		Log.i("test", "进入闹qq");
		initi();
	}

	/**
	 * findView must run first because setData, setOnCliker and initPaneData all use the views it
	 * looks up.
	 */
	private void initi() {
		findView();
		setData();
		setOnCliker();
		initPaneData();
	}

	/**
	 * The poster's id is compared with the stored user's id: for the user's own post the popup
	 * gets the local path and a null friend, and for anyone else's it gets a null local path and
	 * the friend; it is anchored at the bottom centre of the title view.
	 */
	private void showChosPop(String localPath, String url, String desc, User fuser) {
		// 控制popupwindow的显示/隐藏
		// 如果是自己 与 朋友的url地址 app的本地地址 否则 只是本地下载路径
		if (fuser.id.equals(UserUtil.readUser().id)) {
			choosePopWin = new PopupWindowAudioPlay(NaoQQActivity.this,
					localPath, url, desc, null);
		} else {
			choosePopWin = new PopupWindowAudioPlay(NaoQQActivity.this, null,
					url, desc, fuser);
		}
		choosePopWin.setOutsideTouchable(false);
		choosePopWin.showAtLocation((View) findViewById(R.id.title), Gravity.BOTTOM
				| Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void setOnCliker() {
		imgLeft.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View childView,
					int itemIndex, long num) {
				// The row is read from the adapter's own list, so the index matches what is on
				// screen.
				PyqStruct pyqStruct = (PyqStruct) parent.getAdapter().getItem(
						itemIndex);
				UserVAudio userVAudio = new UserVAudio();
				userVAudio.desc = pyqStruct.desc;
				userVAudio.videoUrl = pyqStruct.url;
				userVAudio.type = pyqStruct.type;
				userVAudio.createdTime = pyqStruct.time;
				// 如果是自己 与 朋友的url地址
				// app的本地地址
				// 否则 只是本地下载路径
				String url = userVAudio.videoUrl;
				if (PyqStruct.TYPE_AUDIO.equals(pyqStruct.type)) {

					// 音频播放
					// 有操作界面
					String localPath = FileSavePathHelper.getAudioSavePath()
							+ url.substring(url.lastIndexOf("/") + 1);
					showChosPop(localPath, url, userVAudio.desc, pyqStruct.fuser);
				} else if (PyqStruct.TYPE_VIDEO.equals(pyqStruct.type)) {
					// The player screen receives the post as a UserVAudio under "uvData" and the
					// poster under "fUser", both serialized.
					Bundle b = new Bundle();
					b.putSerializable("uvData", userVAudio);
					b.putSerializable("fUser", pyqStruct.fuser);// 获取好友信息
					Intent intent = new Intent();
					intent.setClass(NaoQQActivity.this,
							VideoPlayerUserActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				} else if (PyqStruct.TYPE_VIDEO.equals(pyqStruct.type)) {
				} else {
				}
			}
		});
	}

	@Override
	public void initPaneData() {
		user = UserUtil.readUser();
		// The first load goes through the refresh callback, so it replaces whatever the adapter
		// holds.
		loadData(conListRefreshCallBack);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String mLabel = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(mLabel);

						// The page is reset before the request, because loadData reads currPage
						// when it builds the request.
						currPage = 1;
						loadData(conListRefreshCallBack);

						System.out
								.println("-----------------------onPullDownToRefresh");
						// The user is read again only after loadData has built its request, so
						// this request still uses the previously read id.
						user = UserUtil.readUser();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The page is advanced before loading, and onError in the load-more
						// callback undoes this on failure.
						currPage++;
						loadData(conListLoadMoreCallBack);
						System.out
								.println("-----------------------onPullUpToRefresh");
					}

				});
	}

	private void setData() {
		user = UserUtil.readUser();
		tvCenter.setText("闹圈圈");
		if (conListAdapter == null) {
			conListAdapter = new NaoqqAdapter(this);
		}
		listView.setAdapter(conListAdapter);
	}

	private void findView() {
		pullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.scroll_v);
		imgRight = (ImageButton) findViewById(R.id.title_right_home);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		tvCenter = (TextView) findViewById(R.id.title_center);
		listView = (NoScrollListView) findViewById(R.id.nanao_listview);
		imgRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.title_right_home:
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent2);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request with per_page as the string "20", page as an Integer and the user's id,
	 * then runs the task, which reports to the given callback; user must already be set.
	 */
	private void loadData(NetCallBack netCallBack) {
		Log.i("test", "当前页面=" + currPage);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("per_page", "20");
		data.put("page", currPage);
		data.put("userId", user.id);
		new ListPyqTask(netCallBack).execute(data);
	}

	/**
	 * Handles a first load or a pull-down: it empties the adapter and conList, then fills them
	 * with the returned page.
	 */
	NetCallBack conListRefreshCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... object) {
			pullToRefreshListView.onRefreshComplete();
			dismissProgressDialog();
			if (ObjTool.isNotNull(object)) {
				conListAdapter.clearDatas();
				conList.clear();
				// The cast assumes the task puts a List of PyqStruct in the first slot.
				conList.addAll((List<PyqStruct>) object[0]);
				showList();
			}
			// The mode depends on the row count compared with currPage * 10: on page 1, 8 rows
			// gives 8 < 10, so only pull-down stays on, while 15 rows turns on both directions.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... object) {
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, "" + object[0]);
		}
	};
	/**
	 * Handles a pull-up: conList is replaced by the new page, and showList appends that page to
	 * the rows the adapter already shows.
	 */
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... object) {
			dismissProgressDialog();
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(object)) {
				conList.clear();
				conList.addAll((List<PyqStruct>) object[0]);
				for (PyqStruct dynamic : conList) {
				}
				showList();
			}
			// A page of fewer than 20 rows turns off pull-up; otherwise the mode is left as it
			// was.
			if (conList.size() < 20) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... object) {
			// Rolls the page back so the next pull-up asks for the same page again.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, "" + object[0]);
		}
	};

	/**
	 * Appends conList to the adapter, or shows a toast when it is null or empty.
	 */
	public void showList() {
		if (ObjTool.isNotNull(conList)) {
			conListAdapter.addDatas(conList);
		} else {
			AppTool.tsMsg(mContext, "无数据");
		}
	}

}
