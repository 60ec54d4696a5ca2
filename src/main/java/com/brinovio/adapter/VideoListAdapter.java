/*
 * Shows a user's videos as rows with a description and a thumbnail. Tapping a thumbnail opens
 * VideoPlayerUserActivity with that video and fUser in a Bundle. Long-pressing asks for
 * confirmation and then calls delVideoToServer, which runs UserVideoDelTask with the video's id.
 * On a non-null result it removes that element and refreshes the list. The row position travels as
 * the thumbnail's tag, so the click handlers read the position at click time.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.o.util.TranTool;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.apps.R;
import com.brinovio.async.UserVideoDelTask;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;

import java.util.List;

public class VideoListAdapter extends CurAdapter {
	private List<UserVAudio> list;
	private User fUser;

	public VideoListAdapter(List<UserVAudio> list, Context mContext, User fUser) {
		this.list = list;
		this.mContext = mContext;
		this.fUser = fUser;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_videolist, null);
			holder = new ViewHolder();
			holder.summaryTv = (TextView) convertView.findViewById(R.id.summary_tv);
			holder.thumbIv = (ImageView) convertView.findViewById(R.id.thumb_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserVAudio data = list.get(position);
		holder.summaryTv.setText(data.desc);
		
		// The tag is rewritten on every bind, so a recycled thumbnail resolves to the row it now
		// displays; the handlers read the position from it instead of capturing the parameter.
		holder.thumbIv.setTag(position);
		holder.thumbIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Bundle b=new Bundle();
				// putSerializable only accepts Serializable values, so UserVAudio and User must
				// both implement it for these two entries to compile.
				b.putSerializable("uvData", list.get(pos));
				b.putSerializable("fUser", fUser);
				TranTool.toAct(mContext, VideoPlayerUserActivity.class,b);
			}
		});

		holder.thumbIv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final int delpos = (Integer) v.getTag();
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
				// Returning true consumes the long press, so the plain click handler does not also
				// fire and open the player.
				return true;
			}
		});

		
		return convertView;
	}
	
	/**
	 * pos is the index read from the tag when the long press happened; the same index picks the id
	 * sent to the server and the element removed on success.
	 */
	private void delVideoToServer(final int pos){
		showProgressDialog("删除中");
		new UserVideoDelTask(new NetCallBack(){
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// Only a non-null result counts as success; otherwise the progress dialog closes
				// and the row stays in the list.
				if(ObjTool.isNotNull(obj)){
					list.remove(pos);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Object... obj) {
				dismissProgressDialog();
				if(ObjTool.isNotNull(obj)){
					// The first error argument is converted to text and handed to AppTool.tsMsg
					// with the adapter's context.
					AppTool.tsMsg(mContext,  obj[0]+"");
				}
			}}).execute(list.get(pos).id);
	}

	class ViewHolder {
		TextView summaryTv;
		ImageView thumbIv;
	}
}
