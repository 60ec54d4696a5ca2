/*
 * A list adapter that shows system messages, one row each with the creation time, title, text and
 * an image loaded through xUtils BitmapUtils. getView reuses recycled rows by keeping their child
 * views in a ViewHolder stored as the row's tag. addDatas appends rows and clearDatas empties the
 * list, and each call tells the attached list to redraw.
 */
package com.brinovio.activity.sysmassege;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.brinovio.apps.R;
import com.brinovio.model.SystemMassege;

import java.util.ArrayList;
import java.util.List;

public class SystemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The rows the list shows; getCount, getItem and getView all read from here, so a position is
	 * always an index into this list.
	 */
	private List<SystemMassege> userList = new ArrayList<SystemMassege>();
	/**
	 * One loader per adapter, shared by every row, so images are fetched and cached through a
	 * single instance.
	 */
	private BitmapUtils bitmapUtils;

	public SystemAdapter(Context context) {
		this.context = context;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public SystemMassege getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once rows are cleared or added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SystemMassege sys = userList.get(position);
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// the tag gives back the same child views without another findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sys_massege_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgSys = (ImageView) convertView
					.findViewById(R.id.img_sys);
			viewHolder.tvDae = (TextView) convertView
					.findViewById(R.id.tv_time_date);
			viewHolder.tvAudioTitle = (TextView) convertView
					.findViewById(R.id.tv_s_title);
			viewHolder.tvcontent = (TextView) convertView.findViewById(R.id.tv_s_content);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.tvDae.setText(sys.getCreated());
		viewHolder.tvcontent.setText(sys.getText());
		viewHolder.tvAudioTitle.setText(sys.getTitle());
		// The image is loaded for every bind, including recycled rows. A failed load puts the
		// launcher icon in place, and a completed load with a null bitmap leaves the view as it
		// was.
		bitmapUtils.display(viewHolder.imgSys, sys.getImage(), new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				if (bitmap != null) {
					((ImageView) container).setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				((ImageView) container).setImageResource(R.drawable.ic_launcher);
			}
		});



		return convertView;
	}

	class ViewHolder {
		ImageView imgSys;
		TextView tvDae;
		TextView tvAudioTitle,tvcontent;
	}

	/**
	 * Appends rather than replaces, so calling it twice with the same rows shows them twice;
	 * clearDatas must run first to refresh.
	 */
	public void addDatas(List<SystemMassege> rows) {
		userList.addAll(rows);
		notifyDataSetChanged();


	}

	public void clearDatas() {
		userList.clear();
		notifyDataSetChanged();
	}
}
