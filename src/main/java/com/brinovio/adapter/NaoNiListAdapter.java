/*
 * Adapter for alarms set on other people: the target user's avatar and name, title, date and time,
 * and a content image. Audio items get a fixed icon, while others load their thumbnail. Video
 * items with a duration also show it. Every view state is set on each bind so recycled rows carry
 * nothing over.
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
import com.brinovio.model.NaoNiStruct;

import java.util.List;

/**
 * 闹你列表适配器: 被闹的人、标题、闹钟时间, 按类型显示缩略图或音视频图标
 */
public class NaoNiListAdapter extends CurAdapter {
	private List<NaoNiStruct> list;

	public NaoNiListAdapter(List<NaoNiStruct> list, Context mContext) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_naoni, null);
			vh = new ViewHolder();
			vh.thumbIv = (ImageView) view.findViewById(R.id.thumb_iv_from);
			vh.nameTv = (TextView) view.findViewById(R.id.name_tv);
			vh.titleTv = (TextView) view.findViewById(R.id.title_tv);
			vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
			vh.conIv = (ImageView) view.findViewById(R.id.con_iv);
			vh.videoTimeTv = (TextView) view.findViewById(R.id.video_time);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		NaoNiStruct data = list.get(position);
		if (data.tUser != null) {
			CustomApplication.instance.getImageLoader().displayImage(data.tUser.thumb, vh.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			// Nickname if present, otherwise the mobile number through mobileEncry.
			vh.nameTv.setText(ObjTool.isNotNull(data.tUser.nickName) ? data.tUser.nickName : StringTool.mobileEncry(data.tUser.mobile));
		} else {
			CustomApplication.instance.getImageLoader().displayImage(null, vh.thumbIv, CustomApplication.optionsCircleHead, CustomApplication.afdListener);
			vh.nameTv.setText("");
		}
		vh.titleTv.setText(data.title);
		// The date is prefixed with a space only when present: a date plus "07:30" gives "<date>
		// 07:30", no date gives "07:30".
		vh.timeTv.setText((ObjTool.isNotNull(data.date) ? data.date + " " : "") + data.time);
		// Audio has no picture, so a fixed drawable is used; every other type loads thumbnailsUrl
		// with the album display options.
		if (NaoNiStruct.TYPE_AUDIO.equals(data.type)) {
			vh.conIv.setImageResource(R.drawable.quanquan_vobbutton);
		} else {
			CustomApplication.instance.getImageLoader().displayImage(data.thumbnailsUrl, vh.conIv, CustomApplication.optionsAblum, CustomApplication.afdListener);
		}
		// The duration shows only for video with a non-empty videotime; every other case sets GONE
		// so a recycled row hides an earlier duration.
		if (NaoNiStruct.TYPE_VIDEO.equals(data.type) && ObjTool.isNotNull(data.videotime)) {
			vh.videoTimeTv.setText(data.videotime);
			vh.videoTimeTv.setVisibility(View.VISIBLE);
		} else {
			vh.videoTimeTv.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		ImageView thumbIv;
		TextView nameTv;
		TextView titleTv;
		TextView timeTv;
		ImageView conIv;
		TextView videoTimeTv;
	}
}
