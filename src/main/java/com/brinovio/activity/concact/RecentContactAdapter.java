/*
 * Backs a list of recent contacts: getView binds one User per row, showing avatar, nickname,
 * signature and a sex icon. Rows reuse recycled views through a ViewHolder stored in the view's
 * tag. The backing list changes only through addDatas and clearDatas, and both notify the list so
 * it redraws.
 */
package com.brinovio.activity.concact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人列表适配器: 头像、昵称、性别、签名
 */
public class RecentContactAdapter extends BaseAdapter {

	private List<User> userList = new ArrayList<User>();
	private Activity context;

	public RecentContactAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public User getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = userList.get(position);
		ViewHolder viewHolder;
		// A new row is inflated and its four child views are looked up once; later passes reuse
		// the holder from the tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_for_contact_rerent, null);
			viewHolder = new ViewHolder();
			viewHolder.imgUserHead = (ImageView) convertView.findViewById(R.id.img_head);
			viewHolder.imgSex = (ImageView) convertView.findViewById(R.id.img_sex);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvQM = (TextView) convertView.findViewById(R.id.tv_gxqm);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row keeps its old icon, so any value other than "f" or "m", null included,
		// must clear the image explicitly.
		if ("f".equals(user.male)) {
			viewHolder.imgSex.setImageResource(R.drawable.naoli_female);
		} else if ("m".equals(user.male)) {
			viewHolder.imgSex.setImageResource(R.drawable.naoli_male);
		} else {
			viewHolder.imgSex.setImageDrawable(null);
		}
		viewHolder.tvName.setText(user.nickName);
		viewHolder.tvQM.setText(user.signature);
		CustomApplication.instance.getImageLoader().displayImage(user.thumb, viewHolder.imgUserHead,
				CustomApplication.optionsHead, CustomApplication.afdListener);
		return convertView;
	}

	/**
	 * Appends rather than replaces, so successive calls accumulate rows; call clearDatas first to
	 * reload from scratch.
	 */
	public void addDatas(List<User> rows) {
		userList.addAll(rows);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		userList.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvName, tvQM;
		ImageView imgUserHead;
		ImageView imgSex;
	}
}
