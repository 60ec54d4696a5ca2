/*
 * Binds comments into item_comment rows: the author's avatar from the comment's user JSON, the
 * time, the floor and an audio or video icon. Tapping the avatar fetches that user's details with
 * UserInfoTask and shows them in a NaoNiDialog. Rows change only through addDatas and clearDatas,
 * and both refresh the list.
 */
package com.brinovio.activity.rqb;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UserInfoTask;
import com.brinovio.model.Comm;
import com.brinovio.model.User;
import com.brinovio.util.JsonUtil1;
import com.brinovio.util.StringUtil;
import com.brinovio.view.CircleImageView;
import com.brinovio.view.NaoNiDialog;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Activity context;
	private BitmapUtils bitmapUtils;
	/**
	 * Backing rows for getCount, getItem and getView; addDatas appends to it and clearDatas
	 * empties it.
	 */
	private List<Comm> userList = new ArrayList<Comm>();

	public CommentAdapter(Activity context) {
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
	public Comm getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comm comm = userList.get(position);
		ViewHolder viewHolder;
		// Inflates and caches the row's views only when no recycled view is given; otherwise it
		// reuses the cached ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (CircleImageView) convertView.findViewById(R.id.img_head);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvAvi = (TextView) convertView.findViewById(R.id.tv_avi);
			viewHolder.tvFloor = (TextView) convertView.findViewById(R.id.tv_floor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String entUser = comm.getUser();
		// Rows bind only when the comment carries user JSON; without it none of the row's views
		// are set.
		if (!StringUtil.isNullOrEmpty(entUser)) {
			User fUser = JsonUtil1.parseObject(entUser, User.class);
			CustomApplication.instance.getImageLoader().displayImage(fUser.avatar, viewHolder.image, CustomApplication.optionsHead,
					CustomApplication.afdListener);
			// The listener is set again on each bind with this row's comm, so a recycled row opens
			// the right user.
			viewHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new UserInfoTask(new NetCallBack() {

						@Override
						public void onSuccess(Object... obj) {
							if (ObjTool.isNotNull(obj)) {
								User data = (User) obj[0];
								new NaoNiDialog(context, data).show();
							}
						}

						@Override
						public void onError(Object... obj) {
							if (ObjTool.isNotNull(obj)) {
								AppTool.tsMsg(context, "" + obj[0]);
							}
						}

					}).execute(comm.getUserId());

				}
			});
			viewHolder.tvTime.setText(comm.getCreated());
			// Floor number plus "F", e.g. 3 shows "3F".
			viewHolder.tvFloor.setText(comm.getFloors()+"F");
			// Audio takes precedence over video for the icon; with neither, the label is hidden.
			if (!StringUtil.isNullOrEmpty(comm.getAudio())) {
				viewHolder.tvAvi.setVisibility(View.VISIBLE);
				// 设置字体左边图标
				Drawable leftImage_top = context.getResources().getDrawable(
						R.drawable.quanquan_vobbutton);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// to its intrinsic minimum size first.
				leftImage_top.setBounds(0, 0,
						leftImage_top.getMinimumWidth(),
						leftImage_top.getMinimumHeight());
				viewHolder.tvAvi.setCompoundDrawables(leftImage_top, null, null,
						null);
			}else if (!StringUtil.isNullOrEmpty(comm.getVideo())) {
				viewHolder.tvAvi.setVisibility(View.VISIBLE);
				Drawable leftImage_top = context.getResources().getDrawable(
						R.drawable.quanquan_videobutton);
				leftImage_top.setBounds(0, 0,
						leftImage_top.getMinimumWidth(),
						leftImage_top.getMinimumHeight());
				viewHolder.tvAvi.setCompoundDrawables(leftImage_top, null, null,
						null);
			} else {
				viewHolder.tvAvi.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Appends without filtering duplicates; the activity calls clearDatas first when it wants a
	 * replacement.
	 */
	public void addDatas(List<Comm> rows) {
		userList.addAll(rows);
		// 刷新listview
		this.notifyDataSetChanged();
	}

	public void clearDatas() {
		userList.clear();
		// 刷新listview
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		CircleImageView image;
		TextView tvTime, tvFloor;
		TextView tvAvi;
	}

}
