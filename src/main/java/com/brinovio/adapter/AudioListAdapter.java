/*
 * Lists a user's voice clips, each with its description and creation time. Tapping a clip's icon
 * plays its locally saved .amr file. A long press confirms and then deletes the clip on the
 * server. The caller's list is shared, and this adapter removes the entry from it once the server
 * reports success.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.o.util.down.FileSavePathHelper;
import com.brinovio.apps.R;
import com.brinovio.async.UserVideoDelTask;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.AudioPlayUtil;

import java.util.List;

public class AudioListAdapter extends CurAdapter {
	private List<UserVAudio> list;

	public AudioListAdapter(List<UserVAudio> list, Context mContext) {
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
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_audiolist, null);
			vh = new ViewHolder();
			vh.titleTv = (TextView) view.findViewById(R.id.title_tv);
			vh.timeTv = (TextView) view.findViewById(R.id.time_tv);
			vh.thumbIv = (ImageView) view.findViewById(R.id.thumb_iv);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		UserVAudio data = list.get(position);
		vh.titleTv.setText(data.desc);
		vh.timeTv.setText(data.createdTime);
		// The row index is rewritten on every bind because rows are recycled, and the listeners
		// read it from the tag.
		vh.thumbIv.setTag(position);
		vh.thumbIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer pos = (Integer) v.getTag();
				String fileName = list.get(pos).videoUrl;
				// Only URLs containing .amr are played. Only the text after the last slash is kept
				// and appended to the audio save path, so a URL ending in a/b/42.amr plays
				// getAudioSavePath() + "42.amr".
				if(fileName.contains(".amr")){
					AudioPlayUtil.playMusic(FileSavePathHelper.getAudioSavePath() + fileName.substring(fileName.lastIndexOf("/")+1));
				}
			}
		});
		vh.thumbIv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final int delpos =  (Integer)v.getTag();
				DialogHelper.Confirm(mContext, "确定删除?", null, "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delVideoToServer(delpos);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return true;
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView thumbIv;
		TextView titleTv;
		TextView timeTv;
	}
	
	/**
	 * Deletes the clip at pos by passing its id to UserVideoDelTask. The progress dialog from
	 * CurAdapter stays up until the task calls back.
	 */
	private void delVideoToServer(final int pos){
		showProgressDialog("删除中");
		new UserVideoDelTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// The entry leaves the list only when ObjTool judges the success result non-null.
				// On error, only the first argument is shown as a toast.
				if (ObjTool.isNotNull(obj)) {
					list.remove(pos);
					notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if (ObjTool.isNotNull(obj)) {
					AppTool.tsMsg(mContext, ""+obj[0]);
				}
			}
		}).execute(list.get(pos).id);
	}
}
