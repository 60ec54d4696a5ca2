/*
 * Shows the blocked users held in dataList, one row each, with a circular avatar, nickname, place
 * and signature. The rows reuse their views through the ViewHolder stored in each view's tag.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.BlackStruct;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter {
	Context context;
	ArrayList<BlackStruct> dataList;
	
	public BlackListAdapter(ArrayList<BlackStruct> dataList,Context context){
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position doubles as its id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_item_blacklist, null);
			vh = new ViewHolder();
			vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
			vh.placeTv = (TextView) view.findViewById(R.id.place_tv);
			vh.signTv = (TextView) view.findViewById(R.id.qm_tv);
			vh.thumIv = (ImageView) view.findViewById(R.id.thumb_iv);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		BlackStruct bs = dataList.get(pos);
		// The avatar is loaded with the circular-head display options shared from
		// CustomApplication.
		CustomApplication.instance.getImageLoader().displayImage(bs.thumb,vh.thumIv,CustomApplication.optionsCircleHead,CustomApplication.afdListener);
		vh.nameTv.setText(bs.nickname);
		vh.placeTv.setText(bs.liveplace);
		vh.signTv.setText(bs.signature);
		return view;
	}

	class ViewHolder {
		TextView nameTv;
		TextView placeTv;
		TextView signTv;
		ImageView thumIv;
	}

}
