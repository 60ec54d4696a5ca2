/*
 * Lists a user's videos and, when opened with fromFlag FromFlag.USER_VIDEO_F_USERINFO, lets the
 * user add one. The header's add button opens a popup that either records a video in
 * CreateVideoActivity or picks a local file through LocalVideoChooseActivity for a result. A
 * picked MP4 path is uploaded with UFileUtilNew, and its UpCallback drives a horizontal progress
 * dialog. On completion, the thumbnail and source URLs from the JSON reply are registered through
 * UserVideoAddTask, and the returned User refreshes the list. user and fromFlag come from the
 * intent and are reused on every list refresh.
 */
package com.brinovio.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.apps.R;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.common.FromFlag;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.util.upload.UFileUtilNew;
import com.brinovio.util.upload.UpCallback;
import com.brinovio.view.PopupWindowSelectVideo;
import com.brinovio.view.XVideoListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVideoActivity extends BaseActivity {

	XVideoListView xListView;

	ProgressDialog upPlg;

	User user;

	/**
	 * Request code passed to startActivityForResult in chooseLocal.
	 */
	final int RES_CODE_VIDEO = 111;

	/**
	 * ufu is created anew for each upload in uploadFile. The dialog's cancel button reaches the
	 * running upload through it, and that dialog is only shown from the upload callback, after ufu
	 * is set.
	 */
	UFileUtilNew ufu = null;

	PopupWindowSelectVideo choosePopWin;

	// 视图调转标志
	int fromFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_uservideo);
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
		xListView = (XVideoListView) findViewById(R.id.listview);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		// The user extra supplies the id used both for recording and for registering an uploaded
		// video.
		user = (User) getIntent().getSerializableExtra("user");

		// Only this source screen gets the add button; with any other flag, including the default
		// 0, the list is view-only.
		if (fromFlag == FromFlag.USER_VIDEO_F_USERINFO) {
			header.headRightTv.setText("添加");
			header.headRightTv.setVisibility(View.VISIBLE);
			header.headRightTv.setOnClickListener(click);
		}
		header.headTitleTv.setText("个人视频");
		xListView.initData(user, fromFlag);

		initProgressDlg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes a video recorded in CreateVideoActivity appear on return. On first
		// start the list is loaded twice, once from initPaneData and once here.
		xListView.initData(user, fromFlag);
	}

	/**
	 * One listener serves the header button and both popup items, because showChosPop passes it to
	 * the popup.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headRight:
				showChosPop();
				break;
			case R.id.photo_con:
				dismisPop();
				Bundle b = new Bundle();
				b.putString("userID", user.id);
				TranTool.toAct(mContext, CreateVideoActivity.class, b);
				break;
			case R.id.local_img_con:
				dismisPop();
				chooseLocal();
				break;
			default:
				break;
			}
		}
	};

	private void showChosPop() {
		// A new popup is built on each tap and anchored at the bottom centre of the R.id.main
		// view.
		choosePopWin = new PopupWindowSelectVideo(this, click);
		choosePopWin.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismisPop() {
		// The null check covers clicks arriving before any popup has been created.
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	// 进入视频目录
	void chooseLocal() {
		Intent i = new Intent(mContext, LocalVideoChooseActivity.class);
		startActivityForResult(i, RES_CODE_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode + "     resultCode:" + resultCode);
		// A cancelled pick or a result without data is ignored silently.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("videoPath");
				// Only paths ending in "mp4" or "MP4" pass. For example, "clip.mp4" uploads, while
				// "clip.Mp4", "clip.avi" or a null path shows the retry message.
				if (ObjTool.isNotNull(path) && (path.endsWith("mp4") || path.endsWith("MP4"))) {
					System.out.println(path);
					uploadFile(path);
				} else {
					AppTool.tsMsg(mContext, "请重新选择，目前只支持上传MP4格式视频！！！");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The dialog is built once in initPaneData and reused for every upload, with touches outside
	 * it disabled so it is not dismissed by accident.
	 */
	private void initProgressDlg() {
		upPlg = new ProgressDialog(mContext);
		upPlg.setMessage("视频上传中");
		upPlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		upPlg.setCanceledOnTouchOutside(false);
		upPlg.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ufu.cancelDownload();
			}
		});
	}

	private void showPlg() {
		if (upPlg != null) {
			upPlg.show();
		}
	}

	private void disPlg() {
		if (upPlg != null && upPlg.isShowing()) {
			upPlg.dismiss();
		}
	}

	void uploadFile(String fullPathName) {
		// The full path is split by StringTool into its directory and file name, and the file is
		// sent to ServerPath.IMG_UPLOAD_PATH.
		ufu = new UFileUtilNew(callBack, ServerPath.IMG_UPLOAD_PATH, StringTool.getLocalFilePath(fullPathName),
				StringTool.getLocalFileName(fullPathName));
		ufu.upload();
	}

	UpCallback callBack = new UpCallback() {

		@Override
		public void doSize(long size) {
			System.out.println("---------------------doSize:" + size);
			showPlg();
			upPlg.setMax((int) size);
		}

		@Override
		public void doIng(long progress) {
			System.out.println("---------------------doIng:" + progress);
			upPlg.setProgress((int) progress);
		}

		@Override
		public void doError(CharSequence errorMsg) {
			disPlg();
			System.out.println("---------------------doError:" + errorMsg);
			AppTool.tsMsg(mContext, errorMsg.toString());
		}

		@Override
		public void doCompleted(String result) {
			disPlg();
			System.out.println("---------------------doCompleted:" + result);
			try {
				JSONObject jo = new JSONObject(result);
				String thumb = jo.optString("thumbnail_src");
				String src = jo.optString("src");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("User", user.id);
				map.put("thumbnailsUrl", thumb);
				map.put("url", src);
				map.put("type", "video");
				map.put("description", "");
				addVideoToServer(map);
				// This success message appears as soon as the server request starts, before
				// UserVideoAddTask reports its own result.
				AppTool.tsMsg(mContext, "视频上传成功");
			} catch (JSONException e) {
				e.printStackTrace();
				AppTool.tsMsg(mContext, "视频上传失败");
			}
		}

		@Override
		public void doCanceled() {
			disPlg();
			AppTool.tsMsg(mContext, "取消上传");
			System.out.println("---------------------doCanceled:");
		}
	};

	/**
	 * On success the returned User replaces the field, so later refreshes and uploads use the
	 * updated record. On error only the message is shown.
	 */
	private void addVideoToServer(HashMap<String, Object> map) {
		showProgressDialog("更新信息...");
		new UserVideoAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					user = (User) obj[0];
					xListView.initData(user, fromFlag);
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
				}
			}
		}).execute(map);
	}
}
