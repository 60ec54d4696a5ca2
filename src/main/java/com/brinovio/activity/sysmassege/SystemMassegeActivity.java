/*
 * Shows the official message list and opens each message by its type. onCreate runs init, which
 * starts the background list load, then finds the views, creates the adapter and sets the
 * title-bar listeners. When the load succeeds, the callback copies the rows into conList and hands
 * them to the adapter. A tap reads the row's type and opens an article page, an image viewer, an
 * audio popup or a video player. The static isplay flag turns true when audio playback starts and
 * is reset to false whenever this screen is created or destroyed.
 */
package com.brinovio.activity.sysmassege;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.activity.BaseActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.async.SysMassegeListTask;
import com.brinovio.model.AVinfo;
import com.brinovio.model.SystemMassege;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.AVInfoUtil;
import com.brinovio.util.MyHttp;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemMassegeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so any class can read it; it stays true after an audio message is tapped until this
	 * activity is created again or destroyed.
	 */
	public static boolean isplay = false;

	private TextView tvCenter;
	private ImageButton imgLeft;
	private ImageButton imgRight;
	private BitmapUtils bitmapUtils;
	private ListView sysList;
	private SystemAdapter adapter;
	private List<SystemMassege> conList = new ArrayList<SystemMassege>();
	private PopupWindowAudioPlay choosePopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sys_massege_main);
		isplay = false;
		init();

		List<AVinfo> list = AVInfoUtil.getAudioList("", this);
		for (AVinfo aVinfo : list) {
			Log.i("test", "名称==" + aVinfo.getDisplayName());
		}

	}

	@Override
	protected void onDestroy() {
		isplay = false;
		super.onDestroy();
	}

	private void init() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
		}

		// The load starts before the adapter exists, so showList depends on setData having run by
		// the time the callback arrives.
		getData();
		findView();
		setData();
		setOnCliker();
	}

	public void showList() {
		// Nothing is added when conList is null or empty according to ObjTool.
		if (ObjTool.isNotNull(conList)) {
			adapter.addDatas(conList);
		}
	}

	// 刷新消息列表
	NetCallBack conListRefreshCallBack = new NetCallBack() {

		@Override
		public void onSuccess(Object... results) {
			// The progress dialog is dismissed only in this branch, and the list is updated only
			// here.
			if (ObjTool.isNotNull(results)) {
				dismissProgressDialog();
				conList.clear();
				Log.i("test", "加载数据成功");
				// The first result is taken to be the message list; conList is replaced, not
				// appended to.
				conList.addAll((List<SystemMassege>) results[0]);
				showList();

			}
		}

		@Override
		public void onError(Object... errors) {
			dismissProgressDialog();
			Log.i("test", "加载数据失败");
			// Shows the first error object as text in a toast.
			AppTool.tsMsg(mContext, "" + errors[0]);

		}
	};

	private void loadData(NetCallBack netCallBack) {
		showProgressDialog();
		new SysMassegeListTask(netCallBack).execute();

	}

	private void getData() {
		loadData(conListRefreshCallBack);
	}

	private void setData() {
		tvCenter.setText("官方消息");
		if (adapter == null) {
			adapter = new SystemAdapter(this);
		}
		sysList.setAdapter(adapter);

	}

	private void setOnCliker() {
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
	}

	/**
	 * Builds a view intent that opens the file with an app that accepts text/plain. The new-task
	 * flag lets it start from a non-activity context.
	 */
	public Intent getTextFileIntent(File file)

	{

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 获取文件file的Uri

		Uri uri = Uri.fromFile(file);

		intent.setDataAndType(uri, "text/plain");
		return intent;
	}

	private void findView() {
		imgLeft = (ImageButton) this.findViewById(R.id.title_left);
		imgRight = (ImageButton) this.findViewById(R.id.title_right_home);
		tvCenter = (TextView) this.findViewById(R.id.title_center);
		sysList = (ListView) this.findViewById(R.id.sys_list);
		sysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String audioUrl;

				// A tap is ignored when MyHttp.isFastDoubleClick(800) reports that it came too
				// soon after the previous one.
				if (!MyHttp.isFastDoubleClick(800)) {
					SystemMassege systemMassege = (SystemMassege) parent
							.getAdapter().getItem(position);
					String type = systemMassege.getType();
					String imgCon = systemMassege.getImage();

					// An image field can list several URLs separated by commas; only the first is
					// used, so "a.jpg,b.jpg" becomes "a.jpg".
					if (!StringUtil.isNullOrEmpty(imgCon)
							&& imgCon.contains(",")) {
						imgCon = imgCon.split(",")[0];
					}

					if (!StringUtil.isNullOrEmpty(type)) {
						// The type must be a number string; a non-numeric value makes
						// Integer.parseInt throw NumberFormatException.
						switch (Integer.parseInt(type)) {

						/**
						 * 1 文章，跳转到webview；
						 * 2 图片，跳转到浏览大图页面，image字段取第一张图片；
						 * 3 语音，弹出音频播放窗口；
						 * 4 视频，跳转到视频播放页面
						 */

						case 1:
							Intent intent = new Intent(SystemMassegeActivity.this, WebviewActivity.class);
							intent.putExtra("title", systemMassege.getTitle());
							intent.putExtra("text", systemMassege.getText());
							startActivity(intent);
							break;
						case 2:
							//跳转到图片详情界面
							{
								// The image viewer also gets the stored user's id, so a user must
								// already be saved.
								User fUser = UserUtil.readUser();
								Bundle b = new Bundle();
								b.putString("imgUrl", imgCon);
								b.putString("userID", fUser.id);
								Intent intent1 = new Intent();
								intent1.setClass(getApplicationContext(),
										ViewImgActivity.class);
								intent1.putExtras(b);
								startActivity(intent1);
							}
							break;
						case 3:
							//跳转到语音播放页面
							{
								audioUrl = systemMassege.getAudio();
								// Only audio URLs containing ".amr" open the player. The local
								// path is the save folder plus the part after the last slash, so
								// ".../voice/x.amr" becomes the save folder followed by "x.amr".
								if (!StringUtil.isNullOrEmpty(audioUrl)
										&& audioUrl.contains(".amr")) {
									isplay = true;
									showChosPop(
											FileSavePathHelper
													.getAudioSavePath()
													+ audioUrl
															.substring(audioUrl
																	.lastIndexOf("/") + 1),
											audioUrl, "");
									Log.i("xmq", 
										FileSavePathHelper
										.getAudioSavePath()
										+ audioUrl
												.substring(audioUrl
														.lastIndexOf("/") + 1)+"aaaaaaaaaaaaa");
								}

								break;
							}
						case 4:
							//跳转到视频播放页面
							{
								String videoUrl = systemMassege.getVideo();
								// Only URLs containing ".mp4" open the player. The URL goes inside
								// a new UserVAudio, which is passed together with the stored user.
								if (!StringUtil.isNullOrEmpty(videoUrl)
										&& videoUrl.contains(".mp4")) {
									UserVAudio myData = new UserVAudio();
									myData.videoUrl = videoUrl;
									Log.i("xmq", myData.videoUrl+"bbbbbbbbbbbb");
									User fUser = UserUtil.readUser();
									Bundle b = new Bundle();
									b.putSerializable("uvData", myData);
									b.putSerializable("fUser", fUser);
									Intent intent1 = new Intent();
									intent1.setClass(getApplicationContext(),
											VideoPlayerUserActivity.class);
									intent1.putExtras(b);
									startActivity(intent1);
								}
							}

						default:

							break;
						}
					}
				}

			}
		});

	}

	/**
	 * The popup gets the remote url, the description and the stored user, and is anchored at the
	 * bottom centre of the message list.
	 */
	private void showChosPop(String localPath, String url, String desc) {
		User fUser = UserUtil.readUser();
		choosePopWin = new PopupWindowAudioPlay(this, null, url,
				desc, fUser);
		choosePopWin.showAtLocation((View) findViewById(R.id.sys_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {

		case R.id.title_left:
			finish();
			break;
		// Opens the home screen and closes this one, so pressing back from home does not come back
		// here.
		case R.id.title_right_home:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Welcome2Activity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

}
