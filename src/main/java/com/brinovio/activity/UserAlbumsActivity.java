/*
 * Shows one user's photo album and, when opened from the user-info screen, lets the user add a
 * photo to it. The header button opens a popup to pick or take a photo. The resulting path arrives
 * in donePhoto and is uploaded as an image file, and the returned name becomes a URL. That URL is
 * sent to the server as a new album entry. The server answers with a User, which replaces the
 * `user` field, and the list then reloads for that user's id.
 */
package com.brinovio.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.adapter.AlbumListAdapter;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserAlbumAddTask;
import com.brinovio.common.FromFlag;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.view.PopupWindowSelectPic;
import com.brinovio.view.XAlbumListView;

import java.util.HashMap;

/**
 * 个人相册界面
 */
public class UserAlbumsActivity extends AbstractPhotoActivity {
	/**
	 * Read from the intent; only FromFlag.USER_ALBUM_F_USERINFO turns on the "添加" (add) button.
	 */
	int fromFlag = 0;
	/**
	 * Comes from the intent extra "user" and must not be null, since its id is read straight away.
	 * It is replaced by the server's User after each successful add, so the 20-photo check counts
	 * the latest album.
	 */
	User user;

	XAlbumListView xListView;
	AlbumListAdapter gridAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useralbum);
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
		xListView=(XAlbumListView) findViewById(R.id.listview);
	}

	@Override
	public void initPaneData() {
		super.initPaneData();
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		user = (User) getIntent().getSerializableExtra("user");
		if (fromFlag == FromFlag.USER_ALBUM_F_USERINFO) {
			header.headRightTv.setText("添加");
			header.headRightTv.setVisibility(View.VISIBLE);
			header.headRightTv.setOnClickListener(click);
		}
		header.headTitleTv.setText("个人相册");
		xListView.initData(user.id);
	}

	PopupWindowSelectPic choosePopWin;

	private void showChosPop() {
		choosePopWin = new PopupWindowSelectPic(this, click);
		choosePopWin.showAtLocation(
				(View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	/**
	 * Serves both the header button and the popup, because the popup is built with this same
	 * listener and its local_img_con and photo_con views send their clicks here.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headRight:
				// A list of 20 or more photos shows a toast and no popup; a null list or one of 19
				// photos opens the chooser.
				if (ObjTool.isNotNull(user.albumList) && user.albumList.size() >= 20) {
					AppTool.tsMsg(mContext, "个人相册最多上传20张图片");
				} else {
					showChosPop();
				}
				break;
			case R.id.local_img_con:
				// The popup is closed before the gallery or camera opens, so it is gone when
				// control returns.
				dismisPop();
				pickPhoto();
				break;
			case R.id.photo_con:
				dismisPop();
				takePhoto();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void donePhoto(String photoPath) {
		dismissProgressDialog();
		uploadFile(photoPath);
	}

	void uploadFile(String fullPathName) {
		showProgressDialog("上传文件中");
		UploadFileTask1 uploadTask1 = new UploadFileTask1(this,
				new NetCallBack() {
					@Override
					public void onSuccess(Object... obj) {
						dismissProgressDialog();
						if (ObjTool.isNotNull(obj)) {
							// On success obj[0] is the uploaded file name, appended to
							// IMG_PATH_UPYUN. The same URL serves as both the thumbnail and the
							// full image, with an empty description.
							String url = ServerPath.IMG_PATH_UPYUN
									+ obj[0].toString();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("User", user.id);
							map.put("thumbnailsUrl", url);
							map.put("description", "");
							map.put("url", url);
							addAlbumToServer(map);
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
		// Task arguments in order: full local path, its bare file name, and the type tag "img".
		uploadTask1.execute(new String[] { fullPathName,
				StringTool.getLocalFileName(fullPathName), "img" });
	}

	// 添加一张图片,并且更新个人信息
	private void addAlbumToServer(HashMap<String, Object> map) {
		showProgressDialog("更新数据中,请稍后...");
		UserAlbumAddTask userTask = new UserAlbumAddTask(
				new NetCallBack() {

					@Override
					public void onSuccess(Object... obj) {
						dismissProgressDialog();
						if (ObjTool.isNotNull(obj)) {
							// The returned User becomes the current one, and the list reloads by
							// its id.
							user = (User) obj[0];
							xListView.initData(user.id);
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
		userTask.execute(map);
	}
}
