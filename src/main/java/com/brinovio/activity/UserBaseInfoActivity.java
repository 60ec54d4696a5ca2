/*
 * Edits the signed-in user's nickname, sex and head image, then saves them to the server. The form
 * is filled from the locally stored user. A new image comes from the inherited camera or gallery
 * pickers and goes through the system crop screen. The result is written to a temp file whose path
 * is kept in tmpPhotoPath. On save the nickname is checked, and any cropped image is uploaded
 * first so that its returned name can become the avatar URL in the modify request. A successful
 * response is stored locally, the application's refresh flag is set and the screen closes.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UploadFileTask1;
import com.brinovio.async.UserInfoModifyTask;
import com.brinovio.common.CommonData;
import com.brinovio.common.ServerPath;
import com.brinovio.model.User;
import com.brinovio.util.BitmapUtil;
import com.brinovio.util.UserHeadUtil;
import com.brinovio.util.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public  class UserBaseInfoActivity extends AbstractPhotoActivity implements View.OnClickListener {
	RadioButton  rdMale,rdFemale;
	User user ;
	EditText nickNameEt;
    LinearLayout photoCon,localImgCon;
    ImageView thumbIv;
    
    /**
     * Stays null until a crop result has been written to disk; submit() uses it to choose between
     * uploading first or sending the profile change alone.
     */
    String tmpPhotoPath =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_baseinfo);
		init();
	}

	@Override
	void init() {
		mContext = this;
		// findViews has to run before initPaneData, which sets text and listeners on the views it
		// looks up.
		findViews();
		initPaneData();
	}
	@Override
	public void initPaneData() {
		super.initPaneData();
		// The loaded user also supplies the id sent with every save from this screen.
		user= UserUtil.readUser();
		header.headTitleTv.setText("基本信息");
		header.headRightTv.setText("保存");
		header.headRightTv.setVisibility(View.VISIBLE);
        photoCon.setOnClickListener(this);
        localImgCon.setOnClickListener(this);
		header.headRightTv.setOnClickListener(this);
		if(user!=null)
		{
			CustomApplication.instance.getImageLoader().displayImage(user.thumb,thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			nickNameEt.setText(user.nickName);
			// Any value other than "m" (ignoring case) selects the female button.
			if(user.male.equalsIgnoreCase("m"))
			{
				rdMale.setChecked(true);
			}else
			{
				rdFemale.setChecked(true);
			}
		}
		
	}
	@Override
	protected void findViews() {
		super.findViews();
        photoCon=(LinearLayout) findViewById(R.id.photo_con);
        localImgCon=(LinearLayout) findViewById(R.id.local_img_con);

		thumbIv=(ImageView) findViewById(R.id.thumb_iv);
		rdMale=(RadioButton) findViewById(R.id.rd_male);
		rdFemale=(RadioButton) findViewById(R.id.rd_fmale);
		nickNameEt=(EditText) findViewById(R.id.nickname_et);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headRight:
			submit();
			break;
		 case R.id.photo_con:
	        	takePhoto();
	            break;
	        case R.id.local_img_con:
	        	pickPhoto();
	            break;
		default:
			break;
		}
	}
	
	/**
	 * Set by check() and read by submitUserInfo(), so check() has to run earlier in the same save.
	 */
	String nickName;
	/**
	 * Returns an empty string when the form is valid, otherwise the message to show; a nickname
	 * that ObjTool treats as empty adds the only message.
	 */
	private String check() {
		StringBuffer result=new StringBuffer();
		


		nickName=nickNameEt.getText().toString();
	
		if(!ObjTool.isNotNull(nickName))
		{
			result.append("昵称不能为空");
		}

		return result.toString();
	}
	
	private void submit() {
		String checkRes=check();
		// An empty check result means valid: with no cropped image the update is sent at once
		// without an avatar, otherwise the upload's success callback sends it.
		if(!ObjTool.isNotNull(checkRes))
		{
			
if(!ObjTool.isNotNull(tmpPhotoPath))
{
	submitUserInfo(null);
}else
{
	uploadFile(tmpPhotoPath);
}
			
		}else
		{
			AppTool.tsMsg(mContext, checkRes);
		}
		
	}

	
	/**
	 * headPath is null when no new image was chosen, and then no avatar key is put in the request
	 * map.
	 */
	private void submitUserInfo(String headPath)
	{
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("id", user.id);
		map.put("nickname", nickName);
		// Sex comes from the radio buttons: checked male gives "m", anything else "f".
		if(rdMale.isChecked())
		{
			map.put("sex", "m");
		}else
		{
			map.put("sex", "f");
		}
		if(ObjTool.isNotNull(headPath))
		{
			map.put("avatar", headPath);
		}
		showProgressDialog("用户信息更新中...");
		 new UserInfoModifyTask(new NetCallBack() {
				public void onSuccess(Object... objs) {
					dismissProgressDialog();
					if(ObjTool.isNotNull(objs))
					{
						User u=(User) objs[0];
						UserUtil.saveUser(u);
						UserHeadUtil.saveHead(u.thumb);
						// Sets the shared refresh flag on the application before closing, after
						// the new user and head thumb are stored locally.
						CustomApplication.isNeedRefresh = true;
						finish();
					}
				}
				public void onError(Object... objs) {
					
					dismissProgressDialog();
					if(ObjTool.isNotNull(objs))
					{
						AppTool.tsMsg(mContext, "" + objs[0]);
					}
				}
			}).execute(map);
	}
	


	@Override
    protected void donePhoto(String photoPath) {
    	 // photoPath comes from the inherited take or pick flow; a missing file stops here with a
    	 // toast instead of opening the cropper.
    	 File f=new File(photoPath);
	     if(f.exists())
	     {
	    	startPhotoZoom(Uri.fromFile(new File(photoPath)));
	     }else
	     {
	     	AppTool.tsMsg(mContext, "获取图片失败");
	     }
    }
	 /**
	  * Sends the path, its local file name and the "img" type to the upload task. On success the
	  * returned name is appended to ServerPath.IMG_PATH_UPYUN, and that URL becomes the avatar in
	  * submitUserInfo, so the two requests run one after the other.
	  */
	 void uploadFile(String fullPathName)
	    {
			showProgressDialog("头像上传中...");
	    	new UploadFileTask1(this,new NetCallBack() {
				
				@Override
				public void onSuccess(Object... objs) {
					dismissProgressDialog();
					if(ObjTool.isNotNull(objs))
					{
						String url=ServerPath.IMG_PATH_UPYUN+objs[0].toString();
						HashMap<String, Object> map=new HashMap<String,Object>();
						map.put("id", user.id);
						map.put("avatar", url);
						submitUserInfo(url);
					} else
					{
						AppTool.tsMsg(mContext, "上传不成功！");
					}
				
				}
				
				@Override
				public void onError(Object... objs) {
	       		 dismissProgressDialog();
					if(ObjTool.isNotNull(objs))
	    	    	 {
	    				AppTool.tsMsg(mContext, "" + objs[0]);
	    	    	 }
				}
			}).execute(
					new String[]{fullPathName,StringTool.getLocalFileName(fullPathName),"img"}
					);
	    }
	 
	 
	    
	    /**
	     * Opens the system crop screen for a square 1:1 area scaled to 100 by 100 pixels;
	     * return-data asks for the cropped bitmap in the result extras under "data", read back
	     * under request code 33.
	     */
	    public void startPhotoZoom(Uri uri) {
			  Intent intent = new Intent("com.android.camera.action.CROP");
			  intent.setDataAndType(uri, "image/*");
			  // crop为true是设置在开启的intent中设置显示的view可以剪裁
			  intent.putExtra("crop", "true");
			  // aspectX aspectY 是宽高的比例
			  intent.putExtra("aspectX", 1);
			  intent.putExtra("aspectY", 1);
			  // outputX,outputY 是剪裁图片的宽高
			  intent.putExtra("outputX", 100);
			  intent.putExtra("outputY", 100);
			 
			  intent.putExtra("return-data", true);
			  startActivityForResult(intent, 33);
			 }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {


			super.onActivityResult(requestCode, resultCode, data);
			Bitmap bitmap = null;
			// Cancelled results and request codes other than 33 are ignored here after the
			// superclass has seen them.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				
				 case 33:
					 Bundle extras = data.getExtras();
					 if (extras != null) {
					 bitmap = extras.getParcelable("data");
					 if(ObjTool.isNotNull(bitmap))
					 {
						 // The circle preview uses the same 100 pixel size as the crop output.
						 thumbIv.setImageBitmap(BitmapUtil.createCircleImage(bitmap, 100));
						 ByteArrayOutputStream stream = new ByteArrayOutputStream();
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
			            	try {
								// Each crop overwrites the same file, and tmpPhotoPath is set only
								// if the write did not throw, so a failed write leaves the earlier
								// value.
								BitmapUtil.storeToSD(CommonData.PHOTO_PATH+ "temp_head_crop.jpg",
											bitmap);
								tmpPhotoPath=CommonData.PHOTO_PATH+ "temp_head_crop.jpg";
							} catch (IOException e) {
							}
					 }
					 }
					 break;
				}
			}
	 }
	    
}
