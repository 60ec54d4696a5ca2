/*
 * Binds feed entries to rows: poster avatar as a circle, poster name, time, description, and a
 * media preview chosen by the entry's type. Rows are recycled through a ViewHolder kept in the
 * view's tag.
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
import com.brinovio.model.PyqStruct;

import java.util.List;

/**
 * 朋友圈(广场)列表适配器: 发布人、时间、描述, 按类型显示缩略图或音视频图标
 */
public class PyqListAdapter extends CurAdapter {
	private List<PyqStruct> list;

	public PyqListAdapter(List<PyqStruct> list, Context mContext) {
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
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_pyq, null);
			vh = new ViewHolder();
			vh.thumbIv = (ImageView) view.findViewById(R.id.thumb_iv);
			vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
			vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
			vh.titleTv = (TextView) view.findViewById(R.id.title_tv);
			vh.conIv = (ImageView) view.findViewById(R.id.con_iv);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		PyqStruct data = list.get(position);
		CustomApplication.instance.getImageLoader().displayImage(data.fuser.thumb, vh.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
		// Without a nickname, the name falls back to StringTool.mobileEncry applied to the
		// poster's mobile.
		if (ObjTool.isNotNull(data.fuser.nickName)) {
			vh.nameTv.setText(data.fuser.nickName);
		} else {
			vh.nameTv.setText(StringTool.mobileEncry(data.fuser.mobile));
		}
		vh.timeTv.setText(data.time);
		vh.titleTv.setText(data.desc);
		// Putting the constant first keeps a null type from throwing; null lands in the else
		// branch.
		if (PyqStruct.TYPE_AUDIO.equals(data.type)) {
			// Audio entries show an audio icon left of the title and hide the preview image.
			vh.titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quanquan_vobbutton, 0, 0, 0);
			vh.conIv.setVisibility(View.GONE);
		} else {
			// Every other type re-sets the left icon, to the video icon or to 0, which removes it,
			// because a recycled row may still carry an icon from its last entry; the preview is
			// made visible again for the same reason.
			vh.titleTv.setCompoundDrawablesWithIntrinsicBounds(PyqStruct.TYPE_VIDEO.equals(data.type) ? R.drawable.quanquan_videobutton : 0, 0, 0, 0);
			vh.conIv.setVisibility(View.VISIBLE);
			CustomApplication.instance.getImageLoader().displayImage(data.thumbnailsUrl, vh.conIv, CustomApplication.optionsAblum, CustomApplication.afdListener);
		}
		return view;
	}

	class ViewHolder {
		ImageView thumbIv;
		TextView nameTv;
		TextView timeTv;
		TextView titleTv;
		ImageView conIv;
	}
}
