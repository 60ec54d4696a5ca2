/*
 * Shows the paginated comment list for one topic (the Htb passed in the extras under "htb") and
 * lets the user add an audio or video comment. Start-up runs findView, initPopupWindow, setData
 * and setOnCliker, then loads page 1. Pulling down resets currPage to 1 and replaces the list
 * through conListRefreshCallBack; pulling up raises currPage and appends through
 * conListLoadMoreCallBack. To add a comment, the title contact button opens a popup whose buttons
 * start the audio recorder (request 55) or the camera (request 1). onActivityResult uploads the
 * file, sendFile posts the comment with the uploaded path, and flush reloads page 1.
 */
package com.brinovio.activity.rqb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.CreateAudioActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.talk.CommentListTask;
import com.brinovio.async.talk.SendCommonTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.Comm;
import com.brinovio.model.Htb;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.DpUtils;
import com.brinovio.util.JsonUtil1;
import com.brinovio.util.MyHttp;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题详细列表
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created once in setData; it builds up the rows of every loaded page, while conList only
	 * carries the latest response.
	 */
	private CommentAdapter adapter;

	/**
	 * Holds just the most recent page returned by CommentListTask; showList appends it to the
	 * adapter, and both callbacks clear it first.
	 */
	private List<Comm> conList = new ArrayList<Comm>();
	private HashMap<String, Object> searConditionMap = new HashMap<String, Object>();
	private PullToRefreshListView pullToRefreshListView = null;
	// 头部
	private ImageButton imgLeft, imgRight, imgContact;
	private TextView tvCenter;
	private boolean isLoading;
	private Htb htb;
	private String target;
	private PopupWindowAudioPlay choosePopWin;
	/**
	 * Page number sent to CommentListTask, starting at 1; pull-up raises it before the request and
	 * a failed load-more rolls it back.
	 */
	private int currPage = 1;
	/**
	 * Taken from the "id" extra; passed to the audio recorder and compared with the logged-in
	 * user's id in showChosPop.
	 */
	private String userId = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commen_main);
		userId = getIntent().getStringExtra("id");
		initi();
	}

	/**
	 * Order matters: setData and setOnCliker need the views from findView, and htb must be set by
	 * setData before loadData, or no request is sent.
	 */
	private void initi() {
		findView();
		initPopupWindow(R.layout.comment_pop);
		setData();
		setOnCliker();
		// 初始化加载数据
		loadData(conListRefreshCallBack);
	}

	/**
	 * The caller picks the callback, so the same request either replaces the list (refresh) or
	 * appends to it (load more); with no htb nothing is requested.
	 */
	private void loadData(NetCallBack netCallBack) {
		Log.i("test", "当前页面=" + currPage);
		if (null != htb) {
			Log.i("test", "评论id=" + htb.getId());
			new CommentListTask(netCallBack).execute(htb.getId(), currPage);
		}
	}

	private void setOnCliker() {
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				 // Ignores a tap that isFastDoubleClick(800) reports as a rapid repeat, so one tap
				 // cannot open two players.
				 if (!MyHttp.isFastDoubleClick(800)) {
					 Comm com = (Comm) parent.getAdapter().getItem(position);
					// 判断是音频还是视频
					 String ent = com.getUser();
					 User fUser = JsonUtil1.parseObject(ent, User.class);
						UserVAudio uvData = new UserVAudio();
						uvData.createdTime = com.getCreated();
						// Audio is checked before video, so a comment carrying both is handled as
						// audio.
						if (!StringUtil.isNullOrEmpty(com.getAudio())) {
							uvData.videoUrl = com.getAudio();
							uvData.type = "audio";
						} else if(!StringUtil.isNullOrEmpty(com.getVideo())){
							uvData.videoUrl = com.getVideo();
							uvData.type = "video";
						}
						 String path;
						 String url;
					 if (!StringUtil.isNullOrEmpty(com.getAudio())) {
						 url = uvData.videoUrl;
						 // Local save path is the audio folder plus the URL's last segment, e.g.
						 // "x/y/clip.amr" gives getAudioSavePath() + "clip.amr".
						 path = FileSavePathHelper.getAudioSavePath() + url.substring(url.lastIndexOf("/") + 1);
						 showChosPop(path, url,uvData.desc);
					 }else if (!StringUtil.isNullOrEmpty(com.getVideo())) {
							Bundle b = new Bundle();
							b.putSerializable("uvData", uvData);
							b.putSerializable("fUser", fUser);
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), VideoPlayerUserActivity.class);
							intent.putExtras(b);
							startActivity(intent);
					 }
				 }
			}

		});
	}
	private void showChosPop(String path, String url, String content) {
		Log.i("test", "音频地址" + url);
		// For the logged-in user's own id the player popup gets no user; otherwise it gets a User
		// holding only that id.
		if (userId.equals(UserUtil.readUser().id)) {
			choosePopWin = new PopupWindowAudioPlay(this, null, url, content, null);
		}else{
			User user = new User();
			user.id = userId;
			choosePopWin = new PopupWindowAudioPlay(this, null, url, content, user);
		}
		View view = getLayoutInflater().inflate(R.layout.commen_main, null);
		choosePopWin.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void setData() {
		tvCenter.setText("评论列表");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// htb stays null when the intent has no extras, and loadData then sends no request.
			htb = (Htb) bundle.get("htb");
		}
		if (adapter == null) {
			adapter = new CommentAdapter(this);
		}
		pullToRefreshListView.setAdapter(adapter);
	}

	private void findView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_rqb);
		imgLeft = (ImageButton) findViewById(R.id.title_lefta);
		imgRight = (ImageButton) findViewById(R.id.title_right_homea);
		tvCenter = (TextView) findViewById(R.id.title_centera);
		imgContact = (ImageButton) findViewById(R.id.title_contacta);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		imgContact.setOnClickListener(this);
		// BOTH enables pull-down and pull-up; MyOnRefreshListener2 maps them to refresh and
		// load-more.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(pullToRefreshListView));
		// Placeholder listener; setOnCliker runs later in initi and replaces it with the real one.
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			}});
	}

	/**
	 * Back closes the screen, home opens Welcome2Activity and closes this one, and the contact
	 * button opens the add-comment popup.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lefta:// 左侧按钮
			finish();
			break;
		case R.id.title_right_homea:// 右侧按钮
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.title_contacta:

			addComment();
			break;
		default:
			break;
		}
	}

	private void addComment() {
		View view = getLayoutInflater().inflate(R.layout.commen_main, null);
		showPopupWindow(view);
	}

	/**
	 * Only appends conList to the adapter, so a refresh must clear the adapter first; otherwise it
	 * shows a "no data" toast.
	 */
	public void showList() {
		if (ObjTool.isNotNull(conList)) {
			for (Comm k : conList) {
				Log.i("test", "传入的用户id==" + k.getId());
			}
			adapter.addDatas(conList);
		} else {
			AppTool.tsMsg(getApplicationContext(), "无数据");
		}
	}

	NetCallBack conListRefreshCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... obj) {
			isLoading = true;
			// Completes the pull indicator before checking the result, so it stops even when no
			// data arrives.
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				// Refresh clears the adapter and conList, so page 1 replaces everything loaded
				// before.
				adapter.clearDatas();
				conList.clear();
				conList.addAll((List<Comm>) obj[0]);
				Log.i("test","数据的大小="+conList.size());
				showList();
			}
		}

		@Override
		public void onError(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(getApplicationContext(), obj[0] + "");
		}
	};
	NetCallBack conListLoadMoreCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... obj) {
			pullToRefreshListView.onRefreshComplete();
			if (ObjTool.isNotNull(obj)) {
				// The adapter is not cleared here, so the new page is appended after the rows
				// already shown, e.g. page 1 then page 2.
				conList.clear();
				conList.addAll((List<Comm>) obj[0]);
				showList();
			}
		}

		@Override
		public void onError(Object... obj) {
			// Undoes the increment from onPullUpToRefresh: when page 2 fails, currPage returns to
			// 1 and the next pull-up asks for page 2 again.
			currPage--;
			pullToRefreshListView.onRefreshComplete();
			AppTool.tsMsg(getApplicationContext(), obj[0] + "");
		}
	};

	public List<Comm> getConList() {
		return conList;
	}

	public void setConList(List<Comm> conList) {
		this.conList = conList;
	}

	/**
	 * Looks up the DATA column of the content URI and returns the first row's file path;
	 * getColumnIndexOrThrow throws if the column is missing.
	 */
	private String uriToPath(Uri uri) {
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		return img_path;
	}

	/**
	 * Request code 1 is the camera branch that onActivityResult checks.
	 */
	private void addVedio() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, "mp4");
		startActivityForResult(intent, 1);
	}

	/**
	 * Request code 55 is matched in onActivityResult, which reads the recorded file path from the
	 * "audioPath" extra.
	 */
	private void addAudio() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CreateAudioActivity.class);
		intent.putExtra("userID", userId);
		startActivityForResult(intent, 55);
	}

	/**
	 * Goes back to page 1 with the refresh callback so the newly posted comment shows in a rebuilt
	 * list.
	 */
	private void flush() {
			currPage = 1;
			loadData(conListRefreshCallBack);
		
	}

	private PopupWindow mPopupWindow; // 弹出菜单(PopupWindow)
	private View view;

	/**
	 * Builds the add-comment popup once; its width is two thirds of the screen, e.g. 1080 px gives
	 * 720. btn_yy starts audio recording and btn_send starts video capture.
	 */
	private void initPopupWindow(int resourceId) {
		// 初始化布局对象
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(resourceId, null);
		// 屏幕宽度的2/3
		int menuWidth = DpUtils.getScreenWidth(this) * 2 / 3;
		// 初始化PopupWindow
		mPopupWindow = new PopupWindow(view,// 布局View
				menuWidth, // 宽度
				LayoutParams.WRAP_CONTENT);// 高度
		// 背景
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.conner_naoni_balck));
		// 点击外部取消
		mPopupWindow.setOutsideTouchable(true);
		// 动画
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 更新
		mPopupWindow.update();
		// Focusable lets the popup take key input; together with the background and
		// outside-touchable it can be dismissed by a touch outside it.
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		Button btn = (Button) view.findViewById(R.id.btn_send);
		EditText ev = (EditText) view.findViewById(R.id.et_content);
		TextView tv = (TextView) view.findViewById(R.id.tv_title_hint);
		Button yy = (Button) view.findViewById(R.id.btn_yy);
		yy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAudio();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addVedio();
			}
		});
	}

	/**
	 * Shows the popup only when it is hidden, so repeated taps don't try to show it twice.
	 */
	private void showPopupWindow(View view) {
		if (!mPopupWindow.isShowing()) {
			// 会话框
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * The audio branch needs only data, not RESULT_OK, and uploads as type 0; the video branch
	 * needs RESULT_OK and an mp4 or 3gp path, and uploads as type 1.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 55 && data != null) {
			String path = data.getStringExtra("audioPath");
			showProgressDialog("数据上传中");
			 uploadFileAudioOrVedio(path, 0);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
			Uri uri = data.getData();
			String path = uriToPath(uri);
			if (ObjTool.isNotNull(path) && (path.endsWith("mp4") || path.endsWith("3gp"))) {
				showProgressDialog("数据上传中");
				// 上传
				uploadFileAudioOrVedio(path, 1);
			} else {
				AppTool.tsMsg(mContext, "请重新选择，目前只支持上传MP4或3gp格式视频！！！");
			}
		}
	}

	/**
	 * type picks which field carries the server path: 0 fills audio and 1 fills video, and the
	 * other field is sent as "".
	 */
	private void sendFile(String path, int type) {
		// 评论
		String audio = "";
		String vedio = "";
		if (type == 0) {
			audio = path;
		}else if (type == 1) {
			vedio = path;
		}
		NetCallBack netCallBack = new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "发表话题成功");
					// Reloads page 1 so the new comment appears, then closes the popup.
					flush();
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
					mPopupWindow.dismiss();
				}
			}
		};
		// Posts the logged-in user's id, the topic id and the two media paths.
		new SendCommonTask(netCallBack).execute(UserUtil.readUser().id, htb.getId(), audio, vedio);
	}

	/**
	 * On success obj[0] is the uploaded name, prefixed with ServerPath.VIDEO_PATH_UPYUN before
	 * sendFile posts it; the local file is deleted once the upload succeeds, whatever happens to
	 * the post.
	 */
	void uploadFileAudioOrVedio(final String fullPathName, final int type) {
		UploadFileTask1 task = new UploadFileTask1(CommentActivity.this,
				new NetCallBack() {
					@Override
					public void onSuccess(Object... obj) {
						dismissProgressDialog();
						if (ObjTool.isNotNull(obj)) {
							String path = ServerPath.VIDEO_PATH_UPYUN + obj[0].toString();
							if (type == 0) {
								AppTool.tsMsg(mContext, "音频上传成功");
								sendFile(path, type);
							}else if (type == 1) {
								AppTool.tsMsg(mContext, "视频上传成功");
								sendFile(path, type);
							}
							delFile(fullPathName);
						} else {
							AppTool.tsMsg(mContext, "上传不成功！");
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
		// Arguments are the full local path, its bare file name and "video".
		task.execute(new String[] { fullPathName,
				StringTool.getLocalFileName(fullPathName), "video" });
	}

	/**
	 * Deletes only an existing regular file, so a missing path or a directory is left alone.
	 */
	private void delFile(String fullPathName) {
		// 删除上传过的视频
		File file = new File(fullPathName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * pullrefreshlistview 下拉刷新上拉加载
	 * 
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			super();
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 设置刷新，更新"上次更新"label的文字内容
			String mLabel = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mLabel);
			currPage = 1;
			loadData(conListRefreshCallBack);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Raises the page before the request; conListLoadMoreCallBack lowers it again if the
			// request fails.
			currPage = currPage + 1;
			loadData(conListLoadMoreCallBack);
		}

	}

}
