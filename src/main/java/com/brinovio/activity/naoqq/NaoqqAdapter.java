/*
 * Turns posts into item_nqq rows for the list, using its own backing list, which addDatas extends
 * and clearDatas empties; each change notifies the list so it redraws. getView reuses row views
 * through a ViewHolder kept in the view's tag. Audio and video posts show the text line with a
 * type icon, and image posts show a thumbnail instead. The date, title and sender lines are set
 * for every row.
 */
package com.brinovio.activity.naoqq;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.PyqStruct;

import java.util.ArrayList;
import java.util.List;

public class NaoqqAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the rows shown so far; list positions index it directly.
	 */
	private List<PyqStruct> userList = new ArrayList<PyqStruct>();

	public NaoqqAdapter(Context context) {
		this.context = context;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
	}

	private BitmapUtils bitmapUtils;

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public PyqStruct getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a different post after clearDatas and a reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PyqStruct pyq = userList.get(position);
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is given, and its holder is stored in
		// the tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_nqq, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.imgContent = (ImageView) convertView.findViewById(R.id.img_content);;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (PyqStruct.TYPE_AUDIO.equals(pyq.type)) {
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			Drawable drawable = context.getResources().getDrawable(R.drawable.quanquan_vobbutton);
			// setCompoundDrawables draws the icon at its current bounds, so without setBounds it
			// would have zero size.
			drawable.setBounds(0,0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());   
			viewHolder.tvContent.setCompoundDrawables(drawable, null, null, null);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.imgContent.setVisibility(View.GONE);
		} else if (PyqStruct.TYPE_VIDEO.equals(pyq.type)) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.quanquan_videobutton);
			drawable.setBounds(0,0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());   
			viewHolder.tvContent.setCompoundDrawables(drawable, null, null, null);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.imgContent.setVisibility(View.GONE);
		}else  if (PyqStruct.TYPE_IMAGE.equals(pyq.type)) {
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.imgContent.setVisibility(View.VISIBLE);
			CustomApplication.instance.getImageLoader().displayImage(pyq.thumbnailsUrl, viewHolder.imgContent, CustomApplication.optionsAblum, CustomApplication.afdListener);
		}
		viewHolder.tvDate.setText(pyq.time);
		viewHolder.tvTitle.setText(pyq.desc);
		// the nickname is user-supplied, so it is escaped before being parsed as HTML
		String from="来自<font color = '#ed6e59'>"+TextUtils.htmlEncode(String.valueOf(pyq.fuser.nickName))
				+ "</color></font>";
		// Html.fromHtml turns the font tag into a coloured span for the sender's name.
		viewHolder.tvFrom.setText(Html.fromHtml( from));

		return convertView;
	}

	/**
	 * Appends without clearing, so showing only new rows means calling clearDatas first.
	 */
	public void addDatas(List<PyqStruct> rows) {
		userList.addAll(rows);
		NaoqqAdapter.this.notifyDataSetChanged();
	}

	public void clearDatas() {
		userList.clear();
		NaoqqAdapter.this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvFrom;
		TextView tvDate;
		ImageView imgContent;
	}
}
