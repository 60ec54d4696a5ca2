/*
 * Lists one user's audio recordings in a pull-to-refresh list loaded page by page. Every resume
 * and every pull-down reloads page 1 into the shared `conList`, and a pull-up appends the next
 * page. Tapping an ".amr" item's thumbnail opens a playback popup. Long-pressing the thumbnail
 * asks for confirmation, then deletes the item on the server and removes it from the same list.
 * When the screen is opened in FromFlag.USER_VIDEO_F_NAONAOMODE, tapping a row hands its URL back
 * to NaoNaoSettingActivity instead.
 */
package com.brinovio.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.adapter.CurAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.ListAudioTask;
import com.brinovio.async.UserVideoDelTask;
import com.brinovio.common.FromFlag;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人录音界面
 */
public class UserAudioActivity extends BaseActivity {
	PopupWindowAudioPlay choosePopWin;

	User user;
	final int RES_CODE_VIDEO = 111;
	int fromFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useraudio);
		init();
	}

	@Override
	void init() {
		mContext = this;
		findViews();
		initPaneData();
	}

	private PullToRefreshListView pullToRefreshListView = null;

	@Override
	protected void findViews() {
		super.findViews();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		// Starts with pulling both ways; the load callbacks narrow this to pull-from-start once a
		// short page shows there is no more data.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
				pullToRefreshListView));
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Row positions from this list are offset by one relative to `conList`, so pos - 1
				// indexes the data.
				UserVAudio data = conList.get(pos - 1);
				if (fromFlag == FromFlag.USER_VIDEO_F_NAONAOMODE) {
					Bundle b = new Bundle();
					b.putString("url", data.videoUrl);
					b.putInt("toTypePos", 5);
					b.putString("type", "audio");
					// Reopens NaoNaoSettingActivity with clear-top and finishes this screen, so
					// the picked recording's URL and type "audio" go back to it.
					TranTool.toActClearTop(mContext,
							NaoNaoSettingActivity.class, b);
					((UserAudioActivity) mContext).finish();
				}
			}
		});
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		user = (User) getIntent().getSerializableExtra("user");
		header.headTitleTv.setText("个人音频");
		// Only the user-info entry point gets the add button. It opens CreateAudioActivity with
		// the user id, and the reload in onResume shows the new recording on return.
		if (fromFlag == FromFlag.USER_AUDIO_F_USERINFO) {
			header.headRightTv.setText("添加");
			header.headRightTv.setVisibility(View.VISIBLE);
			header.headRightTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("userID", user.id);
					TranTool.toAct(mContext, CreateAudioActivity.class, b);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, not only on first creation, so changes made in
		// other screens appear.
		loadFirst();
	}

	private void showChosPop(String localPath, String url, String desc) {
		// If the listed user is the logged-in user, the popup gets null instead of the user.
		// Otherwise it gets the listed user.
		if (user.id.equals(UserUtil.readUser().id)) {
			choosePopWin = new PopupWindowAudioPlay(this, localPath, url, desc,
					null);
		} else {
			choosePopWin = new PopupWindowAudioPlay(this, localPath, url, desc,
					user);
		}
		choosePopWin.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	/**
	 * One-based page number. loadFirst resets it, loadMore increments it before the request, and a
	 * failed load-more decrements it again.
	 */
	private int currPage = 1;
	private List<UserVAudio> conList = new ArrayList<UserVAudio>();
	private AudioListAdapter conListAdapter = null;

	private void loadFirst() {
		currPage = 1;
		loadData(conListRefreshCallBack);
	}

	private void loadMore() {
		currPage++;
		loadData(conListLoadMoreCallBack);
	}

	public boolean isLoading = false;

	private void loadData(NetCallBack netCallBack) {
		ListAudioTask task = new ListAudioTask(netCallBack);
		task.execute(user.id, currPage);
	}

	public void showList() {
		if (ObjTool.isNotNull(conList)) {
			// The adapter is created once and keeps a reference to `conList`. Later clear or
			// addAll calls then only need notifyDataSetChanged.
			if (conListAdapter == null) {
				conListAdapter = new AudioListAdapter(conList);
				pullToRefreshListView.setAdapter(conListAdapter);
			} else {
				conListAdapter.notifyDataSetChanged();
			}
		} else {
			AppTool.tsMsg(mContext, "无数据");
		}
	}

	NetCallBack conListRefreshCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			isLoading = true;
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				// A refresh replaces the whole list with the first page rather than merging.
				conList.clear();
				conList.addAll((List<UserVAudio>) obj[0]);
				showList();
			}
			// Pages are taken to hold 10 items. On page 1, 7 results (7 < 10) leave only
			// pull-down; 10 results restore pull-up as well.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			// Unlike the other handlers, obj[0] is read here without a null check.
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};

	NetCallBack conListLoadMoreCallBack = new NetCallBack() {
		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				conList.addAll((List<UserVAudio>) obj[0]);
				showList();
			}
			// With currPage 2 and 15 items in total, 15 < 20 disables pull-up. This callback never
			// re-enables it; only a refresh can.
			if (conList.size() < currPage * 10) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			// Undoes loadMore's increment so the next pull-up asks for the same page again.
			currPage--;
			AppTool.tsMsg(mContext, obj[0] + "");
		}
	};

	/**
	 * Wraps the activity's `conList` by reference, so removals made here also change the
	 * activity's data.
	 */
	public class AudioListAdapter extends CurAdapter {
		private List<UserVAudio> list;

		public AudioListAdapter(List<UserVAudio> list) {
			mContext = UserAudioActivity.this.mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_audiolist, null);
				vh = new ViewHolder();
				vh.titleTv = (TextView) view.findViewById(R.id.title_tv);
				vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
				vh.thumbIv = (ImageView) view.findViewById(R.id.thumb_iv);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			final UserVAudio data = list.get(position);
			vh.titleTv.setText(data.desc);
			vh.timeTv.setText(data.createdTime);
			// The row's position is stored on the thumbnail so the click handlers read the
			// position of the item currently bound to a recycled view.
			vh.thumbIv.setTag(position);
			vh.thumbIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					final String text = list.get(pos).videoUrl;
					// Only ".amr" URLs open the player. The local path is the audio save directory
					// plus the text after the last "/": "…/x/rec.amr" gives save path + "rec.amr".
					if (text.contains(".amr")) {
						showChosPop(FileSavePathHelper.getAudioSavePath()
								+ text.substring(text.lastIndexOf("/") + 1),
								text, list.get(pos).desc);
					}
				}
			});

			vh.thumbIv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final int delpos = (Integer) v.getTag();
					DialogHelper.Confirm(mContext, "确定删除?", null, "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delVideoToServer(delpos);
								}
							}, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					return true;
				}
			});
			return view;
		}

		private void delVideoToServer(final int pos) {
			showProgressDialog("删除中");
			UserVideoDelTask userTask = new UserVideoDelTask(
					new NetCallBack() {
						@Override
						public void onSuccess(Object... obj) {
							dismissProgressDialog();
							if (ObjTool.isNotNull(obj)) {
								// On success the item is removed locally by position and the list
								// is redrawn, without a reload from the server.
								list.remove(pos);
								AudioListAdapter.this.notifyDataSetChanged();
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
			// The server delete is keyed by the item's id, not by its position.
			userTask.execute(list.get(pos).id);
		}

		class ViewHolder {
			TextView titleTv;
			TextView timeTv;
			ImageView thumbIv;
		}
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		// 下拉重新加载
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Puts the current date and time, in abbreviated form, on the pull-down header as the
			// last-updated label before reloading.
			String mLabel = DateUtils.formatDateTime(mContext
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
			loadFirst();

		}

		// 加载更多
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
	}

}
