/*
 * Backs a list of UserAlbum rows, each showing a thumbnail loaded from thumbUrl, the description
 * and the creation time. Rows are appended through addDatas and emptied through clearDatas, and
 * both redraw the list. getUserList hands out the live list, so edits made through it need their
 * own notifyDataSetChanged call.
 */
package com.brinovio.activity.Video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.model.UserAlbum;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BaseAdapter{
	private List<UserAlbum> userList = new ArrayList<UserAlbum>();
	 private Context context;
	 private BitmapUtils bitmapUtils;
	 public  List<UserAlbum> getUserList(){
		return this.userList;
		 
	 }
	 public ImgAdapter(Context context){
		 this.context=context;
		 if (this.bitmapUtils == null){
	            bitmapUtils = new BitmapUtils(context);
	        }
	 } 
	 
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public UserAlbum getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserAlbum album =userList.get(position);
		
		ViewHolder viewHolder = null;
		// Each row is inflated once and its views are cached in a ViewHolder tag, so recycled rows
		// skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDae=(TextView)convertView.findViewById(R.id.tv_time_date);
			viewHolder.tvAudioTitle = (TextView)convertView.findViewById(R.id.tv_discribe);
			viewHolder.imgView=(ImageView)convertView.findViewById(R.id.img_yyp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The thumbnail is passed to the shared ImageLoader with the application's optionsAvBg
		// display options; it is set on every bind because a recycled row still holds the previous
		// item's image.
		ImageLoader.getInstance().displayImage(album.thumbUrl, viewHolder.imgView, CustomApplication.optionsAvBg);
		viewHolder.tvAudioTitle.setText(album.desc);
		viewHolder.tvDae.setText(album.createdTime);
		return convertView;
	}
	class ViewHolder {
		TextView tvAudioTitle;
		ImageView imgView;
		TextView  tvDae;
	}
	public void addDatas(List<UserAlbum> rows) {
		// addAll copies the element references, so the caller may reuse or clear its own list
		// afterwards.
		userList.addAll(rows);
		notifyDataSetChanged();
	}
	public void clearDatas(){
		userList.clear();
		notifyDataSetChanged();
	}
}
