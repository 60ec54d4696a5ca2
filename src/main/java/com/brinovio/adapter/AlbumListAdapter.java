/*
 * Lists a user's album images as square thumbnails captioned with each item's creation time.
 * Tapping a thumbnail opens ViewImgActivity with that image's URL and the adapter's userID. A long
 * press asks for confirmation, then sends a delete request to the server. The caller's list is
 * shared, and this adapter removes the row from it when the delete succeeds.
 */
package com.brinovio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.net.NetCallBack;
import com.o.util.AppTool;
import com.o.util.DialogHelper;
import com.o.util.ObjTool;
import com.o.util.PhoneUtil;
import com.o.util.TranTool;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.async.UserAlbumDelTask;
import com.brinovio.model.UserAlbum;

import java.util.List;

public class AlbumListAdapter extends CurAdapter {
	private List<UserAlbum> list;
	String userID;
	LinearLayout.LayoutParams lp = null;

	public AlbumListAdapter(List<UserAlbum> list, Context mContext,String userID) {
		this.list = list;
		this.mContext = mContext;
		int width = PhoneUtil.getDMWidth(mContext);
		this.userID = userID;
		// The thumbnail size is square: the height equals the width PhoneUtil.getDMWidth returns,
		// so a width of 720 gives 720 by 720.
		int height = width;
		lp = new LinearLayout.LayoutParams(width, height);
		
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
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_album, null);
			vh = new ViewHolder();
			vh.descTv = (TextView) view.findViewById(R.id.desc_tv);
			vh.thumbIv = (ImageView) view.findViewById(R.id.thumb_iv);
			vh.thumbIv.setLayoutParams(lp);
			vh.thumbIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		UserAlbum data = list.get(position);
		
		CustomApplication.instance.getImageLoader().displayImage(data.imgUrl, vh.thumbIv, CustomApplication.optionsAblum,
				CustomApplication.afdListener);
		vh.descTv.setText(""+data.createdTime);
		
		// Rows are recycled, so the row index is written to the tag on every bind, and both
		// listeners read it at click time.
		vh.thumbIv.setTag(position);
		vh.thumbIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer pos = (Integer) v.getTag();
				Bundle b = new Bundle();
				b.putString("imgUrl", list.get(pos).imgUrl);
				b.putString("userID", userID);
				TranTool.toAct(mContext, ViewImgActivity.class,b);
			}
		});
		vh.thumbIv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final int delpos =  (Integer)v.getTag();
				DialogHelper.Confirm(mContext, "确定删除?", null, "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delpos is taken at long-press time and passed on unchanged once the user
						// confirms.
						delAlbumToServer(delpos);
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
		TextView descTv;
	}
	
	/**
	 * Sends the delete through UserAlbumDelTask, keyed by the id of the item at pos. The progress
	 * dialog inherited from CurAdapter stays up until either callback fires.
	 */
	private void delAlbumToServer(final int pos){
		showProgressDialog("删除中");
		new UserAlbumDelTask(new NetCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				dismissProgressDialog();
				// The row is removed only when the task reports a result that ObjTool judges
				// non-null. Otherwise the list is left as it is.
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
