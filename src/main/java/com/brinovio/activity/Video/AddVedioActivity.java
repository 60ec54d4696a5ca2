/*
 * Lets the user attach one piece of media, then publishes it with a description and a public flag.
 * The intent extra "tag" selects audio (recorded in CreateAudioActivity), video (camera capture)
 * or image (camera or gallery through a popup). onActivityResult stores the choice in audioPath,
 * videoPath, imgData/code or photoUri. The title-right button uploads whichever of these is set,
 * in that order of precedence, through UploadFileTask1. The returned file name is then registered
 * through UserVideoAddTask or UserAlbumAddTask, which replace the cached user and close the
 * activity.
 */
package com.brinovio.activity.Video;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.activity.AbstractPhotoActivity;
import com.brinovio.activity.CreateAudioActivity;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserAlbumAddTask;
import com.brinovio.async.UserVideoAddTask;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.util.StringUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.util.upload.UFileUtilNew;
import com.brinovio.util.upload.UpCallback;
import com.brinovio.view.PopupWindowSelectPic;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVedioActivity extends AbstractPhotoActivity implements
		View.OnClickListener {
	/**
	 * Intent returned by the camera (request 11) or gallery (request 22); it is kept only when
	 * non-null and, when publishing, takes precedence over photoUri.
	 */
	private Intent imgData;
	/**
	 * Request code that produced imgData; it is 0 until a photo result with data arrives, and is
	 * passed with imgData to doPhoto.
	 */
	private int code=0;
	private PopupWindowSelectPic choosePopWin;
	private CheckBox checkBox;
	private EditText edDisCribe;
	private TextView tvYxz, tvAddAVI, tvCenter;
	private ImageButton imgLeft;
	private TextView tvAdd;
	/**
	 * Set only by saveFullImage.
	 */
	private Uri mOutPutFileUri;
	/**
	 * Either the MediaStore row inserted before the camera starts, or the gallery URI stored by
	 * pickedPhotoPath.
	 */
	private Uri photoUri;
	private String videoPath;
	private String audioPath;
	private String discrebe;
	private User user;
	private String tag;
	/**
	 * 1 for public, 0 for private; it is re-read from the checkbox at each publish, so the default
	 * 1 is never sent by itself.
	 */
	private int ispublic = 1;
	ProgressDialog audioProgress;

	private String TAG;// 日志标记
	/**
	 * Popup listener: for headRight it shows no popup once the album list has more than 20 entries
	 * (21 or more), and a null list still shows it. Both picker entries close the popup before
	 * launching so it does not remain over the returned screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headRight:
				if (ObjTool.isNotNull(user.albumList)) {
					if (user.albumList.size() > 20) {
						return;
					} else {
						// 弹出Pop
						showChosPop();
					}
				} else {
					// 弹出Pop
					showChosPop();
				}
				break;
			case R.id.photo_con: // 拍照
				dismisPop();
				takePhoto();
				break;
			case R.id.local_img_con: // 选择本地图片
				dismisPop();
				pickPhoto();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_vedio);
		// The user is read before any click can happen because addAudio and every upload callback
		// read user.id.
		user = UserUtil.readUser();
		initi();
		initProgressDlg();
		initProgressDlga();
	}

	private void initi() {
		findView();
		setOnCliker();
		setData();
	}

	private void setEend() {
		this.finish();
	}

	private void setOnCliker() {
		imgLeft.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		tvAddAVI.setOnClickListener(this);

	}

	/**
	 * When the tag matches none of the three values, the labels keep their layout defaults; a
	 * missing extra makes the first check throw NullPointerException, since String.endsWith
	 * rejects null.
	 */
	private void setData() {
		tag = getIntent().getStringExtra("tag");
		if ("audio".endsWith(tag)) {
			tvAddAVI.setText("添加音频");
			tvCenter.setText("添加音频");
			edDisCribe.setHint("请添加音频描述");
		} else if ("vedio".equals(tag)) {
			tvAddAVI.setText("添加视频");
			tvCenter.setText("添加视频");
			edDisCribe.setHint("请添加视频描述");
		} else if ("img".equals(tag)) {
			tvCenter.setText("添加图片");
			tvAddAVI.setText("添加图片");
			edDisCribe.setHint("请添加图片描述");
		}
	}

	private void findView() {
		checkBox = (CheckBox) findViewById(R.id.cbox_yon);
		tvYxz = (TextView) findViewById(R.id.tv_yxz);
		tvAddAVI = (TextView) findViewById(R.id.tv_add_avi);
		edDisCribe = (EditText) findViewById(R.id.ed_discribe);
		imgLeft = (ImageButton) findViewById(R.id.title_left);
		tvAdd = (TextView) findViewById(R.id.title_right_tv);
		tvCenter = (TextView) findViewById(R.id.title_center);
	}

	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first row; it
	 * assumes the query returns at least one row. managedQuery ties the cursor to the activity
	 * lifecycle.
	 */
	private String uriToPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = this.managedQuery(uri, proj, null, null,
				null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		return img_path;
	}

	@Override
	public void onClick(View view) {
		// tv_add_avi only launches a picker; title_right_tv publishes. For example, after
		// recording audio and taking a photo, only the audio is uploaded because audioPath is
		// checked first.
		switch (view.getId()) {
		case R.id.tv_add_avi:
			discrebe = edDisCribe.getText().toString();
			if ("audio".endsWith(tag)) {
				addAudio();
			} else if ("vedio".equals(tag)) {
				addVedio();
			} else if ("img".equals(tag)) {
				addImg();
			}
			break;
		case R.id.title_right_tv:
			discrebe = edDisCribe.getText().toString();
			if (checkBox.isChecked()) {
				ispublic = 1;
			} else {
				ispublic = 0;
			}
			if (StringUtil.isNullOrEmpty(discrebe)) {
				Toast.makeText(getApplicationContext(), "请输入描述内容", Toast.LENGTH_SHORT).show();
			} else {
				if (audioPath != null) {
					showProgressDialog();
					uploadFileAudio(audioPath);
				} else if (videoPath != null) {
					// Only the suffix is checked: ".../clip.mp4" uploads, while ".../clip.mkv"
					// just shows the message and keeps the selection.
					if (ObjTool.isNotNull(videoPath)
							&& (videoPath.endsWith("mp4")||videoPath.endsWith("3gp"))) {
						System.out.println(videoPath);
						showProgressDialog();
						uploadVedioFile(videoPath);
					} else {
						AppTool.tsMsg(mContext, "请重新选择，目前只支持上传MP4或3gp格式视频！！！");
					}
				}else if (imgData != null) { // 图片
					doPhoto(code, imgData);
				} else if(photoUri != null){ // 图片
					// donePhoto dismisses this dialog at once and uploadImgFile shows its own.
					showProgressDialog();
					String path=uriToPath(photoUri);
					Log.i("test", "照片路径=="+path);
					donePhoto(path);
				} else{
					Toast.makeText(getApplicationContext(),
							"请先添加内容", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void showChosPop() {
		choosePopWin = new PopupWindowSelectPic(this, click);
		choosePopWin.showAtLocation((View) findViewById(R.id.title_center),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void addImg() {
		showChosPop();
	}

	private void addVedio() {
		// Request code 1 is handled by the video branch of onActivityResult, which reads the clip
		// URI from data.getData().
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, "mp4");
		startActivityForResult(intent, 1);
	}

	private void addAudio() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CreateAudioActivity.class);
		intent.putExtra("userID", user.id);
		// Request code 55; the result is expected to carry the recorded file in the "audioPath"
		// extra.
		startActivityForResult(intent, 55);
	}

	@Override
	protected void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android的相机
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 11);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void dismisPop() {
		if (choosePopWin != null && choosePopWin.isShowing()) {
			choosePopWin.dismiss();
		}
	}

	@Override
	protected void donePhoto(String photoPath) {
		dismissProgressDialog();
		uploadImgFile(photoPath);
	}

	/**
	 * The first result value is appended to IMG_PATH_UPYUN, and that one URL is sent as both
	 * thumbnail and full image before addAlbumToServer runs. An empty result only shows a toast.
	 */
	void uploadImgFile(String fullPathName) {
		showProgressDialog("上传文件中");

		new UploadFileTask1(this, new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					String url = ServerPath.IMG_PATH_UPYUN + obj[0].toString();
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("User", user.id);
					map.put("thumbnailsUrl", url);
					map.put("description", discrebe);
					map.put("url", url);
					map.put("isPublic", ispublic);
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
		}).execute(fullPathName, StringTool.getLocalFileName(fullPathName), "img");
	}


	/**
	 * Writes to a timestamp-named jpg such as 1700000000000.jpg under the external storage
	 * directory. It uses request code 1, the same as addVedio, so its result goes through the
	 * video branch of onActivityResult.
	 */
	private void saveFullImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android的相机
		String mFile = Environment.getExternalStorageDirectory().toString()
				+ "/aaaa";
		File mfiles = new File(mFile);
		if (!mfiles.exists()) {// 如果目录不存在，则创建一个目录
			mfiles.mkdirs();// 创建文件夹
		}
		String fileName = System.currentTimeMillis() + ".jpg";// 照片命名
		File cutfile = new File(mfiles, fileName);// 将要保存图片的路径
		mOutPutFileUri = Uri.fromFile(cutfile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri); // 让相机将拍摄结果保存在指定路径下

		startActivityForResult(intent, 1);
	}
	private void showSelected(String content){
		tvYxz.setVisibility(View.VISIBLE);
		tvYxz.setText("已选择:"+content);
	}

	/**
	 * Request 55 is accepted whatever the result code, as long as data is non-null. Request 11
	 * resolves photoUri even when data is null. Request 22 goes through pickedPhotoPath, which
	 * also replaces photoUri. Earlier selections of other kinds are not cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 55&&data!=null){
			audioPath=data.getStringExtra("audioPath");
			showSelected(audioPath);
		}
		if(RESULT_OK == resultCode&&(requestCode==11||requestCode==22)){
			if(requestCode==11){
				String path=uriToPath(photoUri);
				showSelected(path);
			}
			if(data!=null){
			this.code=requestCode;
			this.imgData = data;
			if(requestCode==22){
				String picPath=pickedPhotoPath(requestCode, data);
				if(!StringUtil.isNullOrEmpty(picPath)){
					showSelected(picPath);
				}
			}
			}
		}
		if(RESULT_OK == resultCode&&requestCode==1&&data!=null){
			Uri uri=data.getData();
			videoPath=uriToPath(uri);
			showSelected(videoPath);
		}
		
	}
	
	/**
	 * The path comes from onClick only after the mp4/3gp check. The "video uploaded" toast appears
	 * as soon as the file upload succeeds, before the server registration in addVideoToServer
	 * finishes.
	 */
	void uploadVedioFile(String fullPathName) {
		new UploadFileTask1(this, new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					String url = ServerPath.VIDEO_PATH_UPYUN + obj[0].toString();
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("User", user.id);
					map.put("thumbnailsUrl", url);
					map.put("url", url);
					map.put("type", "video");
					map.put("description", discrebe);
					map.put("isPublic", ispublic);
					addVideoToServer(map);
					AppTool.tsMsg(mContext, "视频上传成功");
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
		})
				.execute(fullPathName,
						StringTool.getLocalFileName(fullPathName),
						"video");
	}

	private ProgressDialog videoProgress;
	
	private void initProgressDlga() {
		// Built for the byte-level progress reported through callBack; its cancel button asks
		// uploadUtil to stop the transfer.
		videoProgress = new ProgressDialog(mContext);
		videoProgress.setMessage("视频上传中");
		videoProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		videoProgress.setCanceledOnTouchOutside(false);
		videoProgress.setButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						uploadUtil.cancelDownload();
					}
				});
	}

	private void showVideoProgress() {
		if (videoProgress != null) {
			videoProgress.show();
		}
	}

	private void dismissVideoProgress() {
		if (videoProgress != null && videoProgress.isShowing()) {
			videoProgress.dismiss();
		}
	}

	/**
	 * Used for video and audio alike; only the "type" entry tells them apart.
	 */
	private void addVideoToServer(HashMap<String,Object> map) {
		showProgressDialog("更新信息...");
		new UserVideoAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				// On success the returned User replaces the cached one and the activity closes. An
				// error that carries a message also closes it after the toast, while an error
				// without a payload leaves the screen open.
				dismissProgressDialog();
					if (ObjTool.isNotNull(obj)) {
						User data = (User) obj[0];
						user = data;
						setEend();
						Log.i("xmq", "ccccccccccccccccccccccccccc");
					} 
				Log.i("xmq", "gggggggggggggggggggggg");
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, obj[0] + "");
					setEend();
					Log.i("xmq", "hhhhhhhhhhhhhhhhhhhh");
				}
				Log.i("xmq", "tttttttttttttttttttt");
			}
		}).execute(map);
	}

	private void initProgressDlg() {
		// Same layout as videoProgress, with an audio message; its cancel button also goes through
		// uploadUtil.
		audioProgress = new ProgressDialog(mContext);
		audioProgress.setMessage("音频上传中");
		audioProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		audioProgress.setCanceledOnTouchOutside(false);
		audioProgress.setButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						uploadUtil.cancelDownload();
					}
				});
	}

	private void showAudioProgress() {
		if (audioProgress != null) {
			audioProgress.show();
		}
	}
	private void dismissAudioProgress() {
		if (audioProgress != null && audioProgress.isShowing()) {
			audioProgress.dismiss();
		}
	}
	UFileUtilNew fileUploader = null;
	/**
	 * doSize opens videoProgress and uses the total size as its maximum, and doIng moves the bar.
	 */
	UpCallback callBack = new UpCallback() {
		@Override
		public void doSize(long size) {
			System.out.println("---------------------doSize:"
					+ size);
			showVideoProgress();
			videoProgress.setMax((int) size);
		}

		@Override
		public void doIng(long progress) {
			System.out.println("---------------------doIng:"
					+ progress);
			videoProgress.setProgress((int) progress);
		}

		@Override
		public void doError(CharSequence errorMsg) {
			dismissVideoProgress();
			System.out.println("---------------------doError:"
					+ errorMsg);
			AppTool.tsMsg(mContext, errorMsg.toString());
		}

		// The upload result is JSON whose "thumbnail_src" and "src" become thumbnailsUrl and url;
		// optString yields an empty string for a missing key. Malformed JSON shows the failure
		// toast and registers nothing.
		@Override
		public void doCompleted(String result) {
			dismissVideoProgress();
			System.out.println("---------------------doCompleted:"
					+ result);
			String thumb;
			try {
				JSONObject jo = new JSONObject(result);
				thumb = jo.optString("thumbnail_src");
				String src = jo.optString("src");
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("User", user.id);
				map.put("thumbnailsUrl", thumb);
				map.put("url", src);
				map.put("type", "video");
				map.put("description", discrebe);
				map.put("isPublic", ispublic);
				addVideoToServer(map);
				AppTool.tsMsg(mContext, "视频上传成功");
			} catch (JSONException e) {
				e.printStackTrace();
				AppTool.tsMsg(mContext, "视频上传失败");
			}
		}

		@Override
		public void doCanceled() {
			dismissVideoProgress();
			AppTool.tsMsg(mContext, "取消上传");
			System.out.println("---------------------doCanceled:");
		}
	};
	UFileUtilNew uploadUtil = null;
	/**
	 * The audio URL is built on VIDEO_PATH_UPYUN and registered through addVideoToServer with type
	 * "audio", so the success flow matches the video one.
	 */
	void uploadFileAudio(String fullPathName) {
		new UploadFileTask1(this, new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					String url = ServerPath.VIDEO_PATH_UPYUN + obj[0].toString();
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("User", user.id);
					map.put("thumbnailsUrl", url);
					map.put("url", url);
					map.put("type", "audio");
					map.put("description", discrebe);
					map.put("isPublic", ispublic);
					addVideoToServer(map);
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
		})
				.execute(fullPathName,
						StringTool.getLocalFileName(fullPathName), "video");
	}

	private void addAlbumToServer(HashMap<String,Object> map) {
		showProgressDialog("更新数据中,请稍后...");
		// On success the returned User replaces the cached one and the activity closes; an error
		// only shows its message, so the user can retry.
		new UserAlbumAddTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					User data = (User) obj[0];
					user = data;
					AppTool.tsMsg(mContext, "添加图片成功");
					setEend();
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
	
	/**
	 * For request 22, the picked URI is stored in photoUri, and a null intent or URI returns null
	 * after a toast. For any other code, the existing photoUri is queried instead. The path is
	 * passed to beforeDonePhotoCompress, and its result is returned.
	 */
	private String pickedPhotoPath(int requestCode,Intent data){
		String resultPichPath=null;
		if (requestCode == 22) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
						.show();
				return resultPichPath;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
						.show();
				return resultPichPath;
			}
		}
		String[] pojo = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(photoUri, pojo, null, null, null);
		String picPath = null;
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			try {
				// The cursor is closed explicitly only when the SDK is below 14; parsing
				// Build.VERSION.SDK is wrapped so a bad value is only logged.
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e);
			}
		}
		Log.i(TAG, "imagePath = " + picPath);
		// The suffix match is case-sensitive and limited to four forms, so "a.jpg" passes, while
		// "a.jpeg" or "a.Jpg" returns null after the toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath
							.endsWith(".JPG"))) {
			resultPichPath=beforeDonePhotoCompress(picPath);
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG)
					.show();
		}
		return resultPichPath;
	}
}
