/*
 * Adapter for incoming friend requests, showing each ApplyFriends row with avatar, name, request
 * time and an accept button. Tapping accept runs FriendApplyHandleTask with the request id and
 * "yes". On success the request is removed from the list and the view refreshes. Any message in
 * the reply is shown as a toast on both success and error.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.FriendApplyHandleTask;
import com.brinovio.model.ApplyFriends;

import java.util.ArrayList;

/**
 * 好友申请列表适配器, 点"同意"通过申请
 */
public class FriendsApplyListAdapter extends CurAdapter {
	/**
	 * Same list object the caller passed in; removals done in agree are visible to the caller.
	 */
	private ArrayList<ApplyFriends> list;

	public FriendsApplyListAdapter(ArrayList<ApplyFriends> list, Context mContext) {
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		// Views are found once per inflated row and kept in the tag, so recycled rows skip the
		// lookups.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_friends_add, null);
			vh = new ViewHolder();
			vh.thumbIv = (ImageView) view.findViewById(R.id.bg_iv);
			vh.nameTv = (TextView) view.findViewById(R.id.nick_name_tv);
			vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
			vh.tyTv = (TextView) view.findViewById(R.id.ty_tv);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		ApplyFriends data = list.get(position);
		// With no user attached, the loader gets a null image and the name is cleared, so a
		// recycled row doesn't keep the previous person's details.
		if (data.user != null) {
			CustomApplication.instance.getImageLoader().displayImage(data.user.thumb, vh.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			if (ObjTool.isNotNull(data.user.nickName)) {
				vh.nameTv.setText(data.user.nickName);
			} else {
				// Falls back to the mobile number, passed through mobileEncry, when the nickname
				// is empty.
				vh.nameTv.setText(StringTool.mobileEncry(data.user.mobile));
			}
		} else {
			CustomApplication.instance.getImageLoader().displayImage(null, vh.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			vh.nameTv.setText("");
		}
		vh.timeTv.setText(data.createTimeStr);
		// The tag holds this row's current item, so the listener, re-set on every bind, accepts
		// whichever request the recycled view now shows.
		vh.tyTv.setTag(data);
		vh.tyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agree((ApplyFriends) v.getTag());
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView thumbIv;
		TextView nameTv;
		TextView timeTv;
		TextView tyTv;
	}

	/** 同意好友申请 */
	private void agree(final ApplyFriends data) {
		showProgressDialog("处理中,请稍后");
		new FriendApplyHandleTask(new NetCallBack() {
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// Removes the first element equal to data; notifyDataSetChanged must follow so the
				// ListView stops drawing the old row.
				list.remove(data);
				notifyDataSetChanged();
				// The first callback argument, if any, is the text shown to the user.
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, "" + obj[0]);
				}
			}
		}).execute(data.id, "yes");
	}
}
