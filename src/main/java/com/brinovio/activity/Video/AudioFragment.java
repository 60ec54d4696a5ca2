/*
 * Shows one user's audio or video entries in a pull-to-refresh list, loaded a page at a time
 * through ListAudioTask. setType must be called before the view is created, because loadData and
 * the click handlers read the user it stores. Pulling down reloads page 1 and replaces the
 * adapter's rows, while pulling up requests the next page and appends it. Both load callbacks turn
 * pull-up off once a page comes back short. Tapping an item either returns it to the caller in
 * pick mode or plays it, and long-pressing lets the owner delete it.
 */
package com.brinovio.activity.Video;

import android.app.Activity;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.brinovio.async.ListAudioTask;
import com.brinovio.async.UserVideoDelTask;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends Fragment {

	private String type;
	private AtudioAdapter adapter;
	private User user;
	private View view;

	private boolean isLoading;

	/**
	 * Page number sent with each request: reset to 1 on refresh, raised by loadMore and lowered
	 * again if that load fails.
	 */
	private int currPage = 1;// 当前第一页

	private List<UserVAudio> conList = new ArrayList<UserVAudio>();

	private PullToRefreshListView pullToRefreshListView = null;
	private PopupWindowAudioPlay choosePopWin;//选择弹出框(音频)

	/**
	 * A null user falls back to the stored logged-in user, so the list then shows the viewer's own
	 * entries.
	 */
	public void setType(String type, User user) {
		this.type = type;
		if (null == user) {
			user = UserUtil.readUser();
		}
		this.user = user;
		Log.i("test", "当前id="+user.id);
	}

	// 选择弹出框(音频)
		private void showChosPop(String localPath,String url,String desc) {
			Log.i("test", "音频地址"+url);
			// On the logged-in user's own list the popup gets the local file path and no user; for
			// anyone else's list it gets no local path and the list owner instead.
			if (user.id.equals(UserUtil.readUser().id)) {
				choosePopWin = new PopupWindowAudioPlay(getActivity(),localPath,url,desc,null);				
			} else {
				choosePopWin = new PopupWindowAudioPlay(getActivity(),null,url,desc,user);
			}
			choosePopWin.showAtLocation(
					(View) view.findViewById(R.id.audio_list),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		// 关闭选择弹出框
		@SuppressWarnings("unused")
		private void dismisPop() {
			if (choosePopWin != null && choosePopWin.isShowing()) {
				choosePopWin.dismiss();
			}
		}
		private int isChoose = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.audio_fragment, container, false);
			try {   
				// getArguments returns null when no arguments were set, and the resulting
				// exception is caught so the value falls back to 0; a value of 1 puts the list in
				// pick mode.
				isChoose = getArguments().getInt("isChoose",0);
			} catch (Exception e) {
				e.printStackTrace();
				isChoose = 0;
			}
			init();
			return view;
		}

		private void init() {// 初始化
			// findView must run first because setData and setOncliker both use the pull-to-refresh
			// list it looks up.
			findView();
			setData();
			setOncliker();
		}

		/** 设置点击事件 */
		private void setOncliker() {
			pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is read through the clicked AdapterView's own adapter, so position
					// is used as given.
					UserVAudio userVAudio = (UserVAudio)parent.getAdapter().getItem(position);
					String text =userVAudio.videoUrl;
					String desc = userVAudio.desc;
					// Pick mode hands the chosen item's URL and description back to the launching
					// activity with RESULT_OK and closes it.
					if (isChoose==1) {//是选择
						Intent  intent =new Intent(getActivity(),NaoNaoSettingActivity.class);
						intent.putExtra("videotv_select_audioPath", text);
						intent.putExtra("desc", desc);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					} else { //不是选择（正常观看）
						String type = userVAudio.type;
						// A URL containing .amr opens the audio popup with a local path of the
						// save folder plus the URL's last segment, so a URL ending in /abc.amr
						// gives the save path followed by abc.amr. Otherwise only items of type
						// vedio open the video player, and other items do nothing.
						if (text.contains(".amr")) {
							showChosPop(FileSavePathHelper.getAudioSavePath()+text.substring(text.lastIndexOf("/") + 1),text,userVAudio.desc);
						} else if ("vedio".equals(type)) {
							Bundle b = new Bundle();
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
			pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int pos, long id) {
					showSure(pos);
					// The long press is reported as handled only on the user's own list, which is
					// also the only case where showSure opens the delete dialog.
					return user.id.equals(UserUtil.readUser().id);
				}
			});
		}
		
		// 删除视频到服务器端
		@SuppressWarnings({ "serial", "unchecked" })  
		private void delVideoToServer(final int pos) {

			new UserVideoDelTask(new NetCallBack() {
				@Override
				public void onSuccess(Object... args) {
					if (ObjTool.isNotNull(args)) {
						// pos comes from the inner ListView's long-click, and one is subtracted to
						// index the adapter's list, the same offset used for the id sent to the
						// server below.
						adapter.getUserList().remove(pos - 1);
						adapter.notifyDataSetChanged();

						Toast.makeText(getActivity(), "删除成功",
								Toast.LENGTH_LONG).show();

					}
				}

				@Override
				public void onError(Object... args) {
					if (ObjTool.isNotNull(args)) {
						AppTool.tsMsg(getActivity(), args[0] + "");

					}
				}
			}).execute(adapter.getUserList().get(pos-1).id);
		}

		class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

			private PullToRefreshListView mPtflv;

			public MyOnRefreshListener2(PullToRefreshListView ptflv) {
				mPtflv = ptflv;
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String mLabel = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
				loadFirst();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}

		}

		/** 第一次加载或刷新列表 */
		private void loadFirst() {
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		/** 增加加载 */
		private void loadMore() {
			currPage++;
			loadData(conListLoadMoreCallBack);
		}

		NetCallBack conListLoadMoreCallBack = new NetCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... args) {
				pullToRefreshListView.onRefreshComplete();
				// The list is emptied before the success check, so a null result leaves it empty
				// and the short-page test below turns pull-up off.
				conList.clear();
				if (ObjTool.isNotNull(args)) {
					conList.clear();
					conList.addAll((List<UserVAudio>) args[0]);// 显示数据
					showList();// 显示数据
				} 
				// A page of fewer than 10 rows is taken as the last one; for example, 4 rows
				// returned for page 3 leave only pull-down enabled.
				if (conList.size() < 10) {// 当小于10条将不可上拉，默认是每页显示10条数据
					pullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} 
			}

			@Override
			public void onError(Object... args) {
				pullToRefreshListView.onRefreshComplete();
				// Undoes loadMore's increment so that the next pull-up asks for the same page
				// again.
				currPage--;
				AppTool.tsMsg(getActivity(), args[0] + "");
			}
		};
		NetCallBack conListRefreshCallBack = new NetCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... args) {
				isLoading = true;
				// A refresh replaces rows instead of appending them, so the adapter is cleared
				// before the new first page is added.
				adapter.clearDatas();
				pullToRefreshListView.onRefreshComplete();
				if (ObjTool.isNotNull(args)) {
					conList.clear();
					conList.addAll((List<UserVAudio>) args[0]);// 显示数据
					showList();// 显示数据	
				}
				// currPage is 1 after loadFirst, so the limit here is 10: 7 rows allow only
				// pull-down, while 10 rows enable both directions again, undoing an earlier switch
				// made by a short load-more.
				if (conList.size() < currPage * 10) {// 当小于10条将不可上拉，默认是每页显示10条数据
					pullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					pullToRefreshListView.setMode(Mode.BOTH);
				}

			}

			@Override
			public void onError(Object... args) {
				pullToRefreshListView.onRefreshComplete();

			}
		};

		public void showList() {
			if (conList.size() != 0) {
				adapter.addDatas(conList);
			}

		}

		private String publics = "0";

		/** 读取数据 */
		@SuppressWarnings("unchecked")
		private void loadData(NetCallBack netCallBack) {
			String viewId;
			User  myUser = UserUtil.readUser();
			// publics is 0 on one's own list and 1 on anyone else's; viewId is the logged-in
			// user's id in both cases, and the request also carries the owner's id and the page.
			if (user.id.equals(myUser.id)) {
				publics = "0";
				viewId = myUser.id;
			} else {
				viewId = myUser.id;
				publics = "1";
			}
			new ListAudioTask(netCallBack).execute(user.id,currPage,publics,viewId);
		}
		
		
		/** 设置数据 */
		private void setData() {
			// The adapter is created only once, and type is forwarded to it only when it is one of
			// the two strings the adapter recognises.
			if (adapter == null) {
				adapter = new AtudioAdapter(getActivity());
			}
			if ("audio".equals(type)) {
				adapter.setType("audio");
			} else if ("vedio".equals(type)) {
				adapter.setType("vedio");
			}
			pullToRefreshListView.setAdapter(adapter);
			loadFirst();// 加载第一次

		}

		/** 视图的初始化 */
		private void findView() {
			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.audio_list);
			// Both pull directions start enabled, and the load callbacks narrow this to pull-down
			// only.
			pullToRefreshListView.setMode(Mode.BOTH);
			pullToRefreshListView
					.setOnRefreshListener(new MyOnRefreshListener2(
							pullToRefreshListView));

		}

		/** 点击删除提示 */
		private void showSure(final int pos) {
			// The dialog appears only on the logged-in user's own list; its negative button,
			// labelled confirm, runs the delete, while its positive button, labelled cancel, only
			// dismisses.
			if (user.id.equals(UserUtil.readUser().id)) {
				new AlertDialog.Builder(getActivity())
						.setTitle("确认删除")
						.setMessage("确认删除该条内容?")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										delVideoToServer(pos);
										dialog.dismiss();
									}
								})
						.setPositiveButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}
