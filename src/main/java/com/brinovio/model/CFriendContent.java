/*
 * Builds one clickable contact row for a list of IFriend items. getView inflates the contact
 * layout and loads user.thumb as a round head through the application's shared image loader. It
 * shows nickName, or the mobile passed through StringTool.mobileEncry when nickName is null. A tap
 * on the avatar opens UserInfoSimpleActivity with the user id and a friend-list origin flag.
 */
package com.brinovio.model;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.activity.UserInfoSimpleActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.common.FromFlag;
import com.brinovio.util.UserUtil;

public class CFriendContent implements IFriend{
	public User user;
	
	public CFriendContent(User user){
		this.user = user;
	}
	
	@Override
	public int getLayout() {
		return R.layout.list_item_contract_content;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	public View getView(final Context con,View v, LayoutInflater inflater) {
		View view = null;
		// The passed-in view v is not reused; every call inflates a fresh row.
		view = inflater.inflate(getLayout(), null);
		ImageView iv = (ImageView) view.findViewById(R.id.thumb_iv);
		TextView nameTv = (TextView)view.findViewById(R.id.name_tv);
		TextView qmTv = (TextView)view.findViewById(R.id.qm_tv);
		
		// The circle options and listener are static members shared by every row.
		CustomApplication.instance.getImageLoader().displayImage(user.thumb, iv,CustomApplication.optionsCircleHead, CustomApplication.afdListener);
		
		if(ObjTool.isNotNull(user.nickName)){
			nameTv.setText(user.nickName);
		}else{
			nameTv.setText(StringTool.mobileEncry(user.mobile));
		}
		
		// When the row belongs to the signed-in user, no click listener is attached, so tapping
		// their own avatar does nothing.
		if(!UserUtil.getUserID().equals(user.id)){
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle b = new Bundle();
					b.putString("fUserID", user.id);
					// The receiving screen can read this flag to know it was opened from the
					// friend list.
					b.putInt("FromFlag", FromFlag.USER_SIMPLEINFO_FRIENDLIST);
					TranTool.toAct(con, UserInfoSimpleActivity.class, b);
				}
			});
		}
		// Appending an empty string always yields a String; a null signature shows as the text
		// null.
		qmTv.setText(user.signature+"");
		return view;
	}
}
