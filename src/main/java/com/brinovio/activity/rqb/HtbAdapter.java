/*
 * Binds topics into item_htb rows showing the title, the created time and the comment count. The
 * row list changes only through addDatas, clearDatas and delete, and each of them refreshes the
 * list.
 */
package com.brinovio.activity.rqb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.brinovio.apps.R;
import com.brinovio.model.Htb;

import java.util.ArrayList;
import java.util.List;

public class HtbAdapter extends BaseAdapter {
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Rows that getView binds; the three mutators change this list only.
	 */
	private List<Htb> userList = new ArrayList<Htb>();

	public HtbAdapter(Context context) {
		super();
		this.context = context;
		if (null == bitmapUtils) {
			bitmapUtils = new BitmapUtils(context);
		}
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Htb getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Htb htb = userList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_htb, null);
			viewHolder = new ViewHolder();
			viewHolder.tvPt = (TextView) convertView.findViewById(R.id.tv_pt);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvPls = (TextView) convertView.findViewById(R.id.tv_pls);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvPt.setText(htb.getTitle());
		viewHolder.tvTime.setText(htb.getCreated());
		// Count shown after a label, e.g. 5 comments gives "评论数 :5".
		viewHolder.tvPls.setText("评论数 :"+htb.getComments());
		return convertView;
	}

	public void addDatas(List<Htb> rows) {
		userList.addAll(rows);
		// 刷新listview
		this.notifyDataSetChanged();
	}

	public void clearDatas() {
		userList.clear();
		// 刷新listview
		this.notifyDataSetChanged();
	}

	 /**
	  * Removes the first element equal to htb by equals; if none matches, the list is unchanged
	  * but still refreshed.
	  */
	 public void delete(Htb htb){
		 userList.remove(htb);
		 	this.notifyDataSetChanged();
	 	
	 }
	class ViewHolder {
		TextView tvPt;
		TextView tvTime;
		TextView tvPls;
	}

}
