/*
 * Adapter for the nearby-people search results, one User per row. Each row shows the avatar, the
 * nickname or masked mobile, and the signature followed by the distance in metres. Views are
 * inflated once and reused through a ViewHolder kept in the row's tag.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.User;

import java.util.List;

/**
 * 附近的人列表适配器: 头像、昵称、签名和距离
 */
public class UserSearchResNearByListAdapter extends CurAdapter {
	private List<User> list;

	public UserSearchResNearByListAdapter(List<User> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_user_search_res, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.qmTv = (TextView) convertView.findViewById(R.id.qm_tv);
			holder.thumbIv = (ImageView) convertView.findViewById(R.id.thumb_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = list.get(position);
		// The avatar is loaded on every bind, so a recycled row is repainted with the current
		// user's image.
		CustomApplication.instance.getImageLoader().displayImage(user.thumb, holder.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
		if (ObjTool.isNotNull(user.nickName)) {
			holder.nameTv.setText(user.nickName);
		} else {
			// Without a nickname the mobile number is shown through mobileEncry.
			holder.nameTv.setText(StringTool.mobileEncry(user.mobile));
		}
		// Signature and distance share one line, separated by two spaces: signature "hi" and
		// distance 120 give "hi  120米".
		holder.qmTv.setText(user.signature + "  " + user.distance + "米");
		return convertView;
	}

	class ViewHolder {
		TextView nameTv;
		TextView qmTv;
		ImageView thumbIv;
	}

}
