/*
 * Backs a list of UserVAudio rows, each showing the item's description and creation time, with a
 * leading icon on the time field chosen by the type string given to setType. Rows are only
 * appended through addDatas or emptied through clearDatas, and both redraw the list. getUserList
 * hands out the live list, so a caller that edits it must call notifyDataSetChanged itself.
 */
package com.brinovio.activity.Video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.brinovio.apps.R;
import com.brinovio.model.UserVAudio;

import java.util.ArrayList;
import java.util.List;

public class AtudioAdapter extends BaseAdapter{
	private List<UserVAudio> userList = new ArrayList<UserVAudio>();
	 private Context context;
	 private BitmapUtils bitmapUtils;
	private String type;
	 public  List<UserVAudio> getUserList(){
		return this.userList;
		 
	 }
	 public AtudioAdapter(Context context){
		 this.context=context;
		 if (this.bitmapUtils == null){
	            bitmapUtils = new BitmapUtils(context);
	        }
	 } 
	 public void setType(String type) {
		this.type=type;
	}
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public UserVAudio getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserVAudio audio =userList.get(position);
		
		// Each row is inflated once and its three TextViews are cached in a ViewHolder stored as
		// the view's tag, so a recycled convertView skips the findViewById lookups.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.audio_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDae=(TextView)convertView.findViewById(R.id.tv_time_date);
			viewHolder.tvAudioTitle = (TextView)convertView.findViewById(R.id.tv_discribe);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Only the exact strings "audio" and "vedio" set an icon; any other type, including null,
		// leaves tvTime's compound drawables as they were on the inflated or recycled row.
		if ("audio".equals(type)) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.quanquan_vobbutton);
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.tvTime.setCompoundDrawables(drawable, null, null, null);
		} else if ("vedio".equals(type)) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.quanquan_videobutton);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.tvTime.setCompoundDrawables(drawable, null, null, null);
		}
		
		viewHolder.tvAudioTitle.setText(audio.desc);
		viewHolder.tvDae.setText(audio.createdTime);
		return convertView;
	}
	class ViewHolder {
		TextView tvAudioTitle;
		TextView tvTime;
		TextView  tvDae;
	}
	public void addDatas(List<UserVAudio> rows) {
		// addAll copies the element references, so the caller can clear its own list afterwards
		// without emptying this one.
		userList.addAll(rows);
		notifyDataSetChanged();
	}
	public void clearDatas(){
		userList.clear();
		notifyDataSetChanged();
	}
}
