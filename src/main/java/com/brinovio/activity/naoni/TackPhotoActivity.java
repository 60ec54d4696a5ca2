/*
 * Lets the user replace their avatar with a new photo or a picked image. The two buttons start
 * takePhoto or pickPhoto from AbstractPhotoActivity, and donePhoto starts the upload with the
 * resulting path. The returned name becomes an avatar URL, which is sent with the user id as a
 * profile update. When that succeeds, the returned User and its thumb are saved locally. The
 * screen then closes through onBackPressed, which flags the app for refresh and returns RESULT_OK.
 */
package com.brinovio.activity.naoni;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.activity.AbstractPhotoActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserInfoModifyTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.util.UserHeadUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowSelectPic;

import java.util.HashMap;

public class TackPhotoActivity extends AbstractPhotoActivity {
	private PopupWindowSelectPic choosePopWin_img;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout inflates with it.
		setTheme(R.style.Transparent_act);
		// Read once here; its id keys the avatar update.
		user = UserUtil.readUser();

		setContentView(R.layout.popwin_photo_or_pick0);
		Button btn_take_photo = (Button) this.findViewById(R.id.photo_con);
		Button btn_pick_photo = (Button) this.findViewById(R.id.local_img_con);

		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes without a result and without setting the refresh flag.
				TackPhotoActivity.this.finish();
			}
		});

		btn_pick_photo.setOnClickListener(click);
		btn_take_photo.setOnClickListener(click);

	}

	/**
	 * Field initialisers run before onCreate, so this listener already exists when both buttons
	 * take it.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any open chooser popup is dismissed before the photo step starts.
			switch (v.getId()) {
			case R.id.photo_con:
				dismisPop_Img();
				takePhoto();
				break;
			case R.id.local_img_con:
				dismisPop_Img();
				pickPhoto();
				break;
			default:
				break;
			}
		}
	};

	private void showChosPop_img() {
		choosePopWin_img = new PopupWindowSelectPic(this, click);
		choosePopWin_img.showAtLocation((View) this.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The popup exists only after showChosPop_img, so the null check guards the dismiss.
	 */
	private void dismisPop_Img() {
		if (choosePopWin_img != null && choosePopWin_img.isShowing())
			choosePopWin_img.dismiss();
	}

	@Override
	protected void donePhoto(String photoPath) {
		// Clears any progress dialog before the upload shows its own.
		dismissProgressDialog();
		uploadFile(photoPath);
	}

	void uploadFile(String fullPathName) {
		showProgressDialog("上传文件中");
		new UploadFileTask1(this, new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					// The first result, as text, is appended to the image server base path to form
					// the avatar URL.
					String url = ServerPath.IMG_PATH_UPYUN
							+ obj[0].toString();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", user.id);
					map.put("avatar", url);
					submitUserInfo(map);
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
		}).execute(fullPathName, StringTool.getLocalFileName(fullPathName),
				"img");
	}

	private void submitUserInfo(HashMap<String, Object> map) {
		showProgressDialog("用户信息更新中...");
		new UserInfoModifyTask(new NetCallBack() {

			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					System.out
							.println("---------------UserInfoModifyTask:onSuccess:"
									+ System.currentTimeMillis());
					// The server's User replaces the field and the saved user, and its thumb
					// becomes the saved head.
					User data = (User) obj[0];
					user = data;

					UserUtil.saveUser(data);
					UserHeadUtil.saveHead(data.thumb);
					TackPhotoActivity.this.onBackPressed();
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

	@Override
	public void onBackPressed() {
		// Every back exit returns RESULT_OK with an intent for Welcome2Activity and sets the
		// global refresh flag, whether or not an avatar was uploaded.
		Intent intent = new Intent(this, Welcome2Activity.class);
		setResult(RESULT_OK, intent);
		CustomApplication.isNeedRefresh = true;
		finish();
	}

}
