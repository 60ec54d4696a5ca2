/*
 * Shows the 朋友圈 feed as a paged list inside a pull-to-refresh scroll view, above a header with the
 * user's nickname, avatar and background. Pull-down reloads page 1 into conList through
 * conListRefreshCallBack. Pull-up asks for the next page through conListLoadMoreCallBack. Both
 * callbacks share currPage, conList and one adapter, and they switch the refresh mode to stop
 * paging once a page comes back short. Tapping an item opens a video player, an image viewer or an
 * audio popup, and audio that is not yet on local storage is downloaded first.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.PhoneUtil;
import com.o.util.TranTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.adapter.PyqListAdapter;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.ListPyqTask;
import com.brinovio.async.VoiceDownTask;
import com.brinovio.model.PyqStruct;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈
 */
public class TabPyqActivity extends BaseActivity {
	PullToRefreshScrollView pullToRefreshListView;
	NoScrollListView listView;
	ImageView thumbIv;

	RelativeLayout.LayoutParams defaultBgLp;
	/**
	 * Applied to bgCon, this is 60 px taller than the background image so the header content below
	 * it fits inside the container.
	 */
	LinearLayout.LayoutParams defaultBgConLp;

	RelativeLayout bgCon;
	ImageView avBgIv;
	TextView nickNameTv;
	User user;

	// 播放音频的弹窗
	PopupWindowAudioPlay choosePopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tab_pyq);
		init();
	}

	@Override
	void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	@Override
	protected void findViews() {
		super.findViews();
		pullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.scroll_v);
		listView = (NoScrollListView) findViewById(R.id.listview);

		// 用户的信息
		thumbIv = (ImageView) findViewById(R.id.thumb_iv);
		bgCon = (RelativeLayout) findViewById(R.id.bg_con);
		avBgIv = (ImageView) findViewById(R.id.av_bg_iv);
		nickNameTv = (TextView) findViewById(R.id.nickname_tv);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("朋友圈");
		user = UserUtil.readUser();
		freshUserPane();
		initDefaultLayoutParams();
		// OnRefreshListener2 gives separate callbacks for pull-down and pull-up, so the two can
		// use different NetCallBacks.
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Do work to refresh the list here.
						String mLabel = DateUtils.formatDateTime(mContext
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(mLabel);
						// Resets to the first page before loading, so the refresh callback's size
						// check compares against 10 items.
						currPage = 1;
						loadData(conListRefreshCallBack);
						System.out
								.println("-----------------------onPullDownToRefresh");
						// Re-reads the stored user so a changed nickname, avatar or background
						// shows after a pull-down.
						user = UserUtil.readUser();
						freshUserPane();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Advances before the request; conListLoadMoreCallBack.onError steps it
						// back if the load fails.
						currPage++;
						loadData(conListLoadMoreCallBack);
						System.out
								.println("-----------------------onPullUpToRefresh");
					}
				});
		// The first load uses the refresh callback, which replaces conList with page 1.
		loadData(conListRefreshCallBack);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes conList directly because the adapter is built over that same
				// list.
				PyqStruct data = conList.get(position);
				if (data.type.equals(PyqStruct.TYPE_VIDEO)) {
					UserVAudio uvData = new UserVAudio("video",
							data.thumbnailsUrl, data.url, data.desc, data.time);
					Bundle bundle = new Bundle();
					bundle.putSerializable("uvData", uvData);
					bundle.putSerializable("fUser", data.fuser);
					TranTool.toAct(mContext, VideoPlayerUserActivity.class,
							bundle);
				} else if (data.type.equals(PyqStruct.TYPE_AUDIO)) {
					// 音频
					if (ObjTool.isNotNull(data.url)) {
						String voiceLocalPath = FileSavePathHelper
								.getAudioSavePath()
								+ data.url.substring(data.url.lastIndexOf("/") + 1);
						File localFile=new File(voiceLocalPath);
						if(localFile.exists()){
							showChosPop(voiceLocalPath,data.url, data.desc,data.fuser);
						}else{
							// The download runs in the background and this tap does not play
							// anything; the user taps again once the file exists.
							downVoice(data.url);
							AppTool.tsMsg(mContext, "正在下载音频资源，请稍后再试!");
						}
					} else {
						AppTool.tsMsg(mContext, "音频地址为空");
					}
				} else if (data.type.equals(PyqStruct.TYPE_IMAGE)) {
					// 查看图片
					Bundle bundle = new Bundle();
					// The image viewer gets the thumbnail URL, not data.url.
					bundle.putString("imgUrl", data.thumbnailsUrl);
					TranTool.toAct(mContext, ViewImgActivity.class, bundle);
				}
			}
		});
	}

	private void showChosPop(String localPath,String url, String desc,User fuser) {
		// For the current user's own audio the popup gets a null friend, and for a friend's audio
		// it gets that friend's User.
		if (fuser.id.equals(UserUtil.readUser().id)) {
			// 自身音频
			choosePopWin = new PopupWindowAudioPlay(TabPyqActivity.this,
					localPath, url,desc, null);
		} else {
			// 朋友的音频
			choosePopWin = new PopupWindowAudioPlay(TabPyqActivity.this,
					localPath, url,desc, fuser);
		}
		choosePopWin.showAtLocation((View) this.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 隐藏播放弹窗
	 */
	private void dismisPop() {
		// Guards both a popup that was never created and one that is already closed.
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}
	
	// 下载音频资源
	private void downVoice(String downUrl) {
		if (!ObjTool.isNotNull(downUrl)) {
			AppTool.tsMsg(mContext, "音频文件为空,播放失败;");
			finish();
		}
		// VoiceDownTask takes a list of URLs, so the single URL is wrapped.
		ArrayList<String> downUrls = new ArrayList<String>();
		downUrls.add(downUrl);
		new VoiceDownTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				ObjTool.isNotNull(obj);
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(downUrls);
	}
	// 刷新用户界面
	void freshUserPane() {
		// user must already be set, so callers read it with UserUtil.readUser() first.
		nickNameTv.setText(user.nickName);
		CustomApplication.instance.getImageLoader().displayImage(user.thumb,
				thumbIv, CustomApplication.optionsCircleHead,
				CustomApplication.afdListener);
		CustomApplication.instance.getImageLoader().displayImage(
				user.avatarBackground, avBgIv, CustomApplication.optionsAvBg,
				CustomApplication.afdListener);
	}
	
	// 设置默认的bg布局
	void initDefaultLayoutParams() {
		int width = PhoneUtil.getDMWidth(mContext);
		// The background keeps a 15:8 width-to-height ratio at full screen width, for example 1080
		// wide gives 1080 * 8 / 15 = 576 high and a 636-high container.
		int height = width * 8 / 15;
		defaultBgLp = new RelativeLayout.LayoutParams(width, height);
		defaultBgConLp = new LinearLayout.LayoutParams(width, height + 60);
		bgCon.setLayoutParams(defaultBgConLp);
		defaultBgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		defaultBgLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avBgIv.setLayoutParams(defaultBgLp);
	}

	/**
	 * conList is only cleared and refilled in place, never reassigned, so the adapter keeps
	 * updating the same list it was given.
	 */
	private List<PyqStruct> conList = new ArrayList<PyqStruct>();
	private PyqListAdapter conListAdapter = null;
	/**
	 * Every request sends user.id and the current currPage, so callers set currPage before
	 * calling.
	 */
	private void loadData(NetCallBack netCallBack) {
		// 请求分页
		new ListPyqTask(netCallBack).execute(user.id, currPage);
	}

	private int currPage = 1;
	public boolean isLoading = false;
	NetCallBack conListRefreshCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				conList.clear();
				conList.addAll((List<PyqStruct>) obj[0]);
				showList();
			}
			// Ten items per page is assumed: after page 2 with 17 items, 17 < 20 turns off
			// pull-up; with 20 items both directions stay on.
			if (conList.size() < currPage * 10)
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else  
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			// The error message is taken from obj[0] without a null check.
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};

	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				conList.addAll((List<PyqStruct>) obj[0]);
				showList();
			}
			// Loading more can only turn pull-up off; a full page leaves the mode as it was.
			if (conList.size() < currPage * 10)
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		@Override
		public void onError(Object... obj) {
			// Stepping back keeps the next pull-up asking for the same page that failed.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};

	public void showList() {
		if (ObjTool.isNotNull(conList)) {
			// The adapter is created on the first non-empty result and only notified after that.
			if (conListAdapter == null) {
				conListAdapter = new PyqListAdapter(conList, mContext);
				listView.setAdapter(conListAdapter);
			} else {
				conListAdapter.notifyDataSetChanged();
			}
		} else {
			// An empty list shows a 无数据 toast and leaves any existing adapter untouched.
			AppTool.tsMsg(mContext, "无数据");
		}
	}
}
