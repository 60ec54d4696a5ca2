/*
 * Renders a one-to-one chat, with incoming messages on left layouts and outgoing ones on right
 * layouts. Each message body is shown as an image, a voice bubble or plain text, depending on its
 * content. Tapping an image opens ViewImgActivity, and tapping a voice bubble plays the saved .amr
 * file through the single MediaPlayer the adapter owns. A long press on any message confirms and
 * then deletes the whole conversation. The delete goes to the server first, and only then to the
 * local database and the in-memory list.
 */
package com.brinovio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.o.util.AppTool;
import com.o.util.ObjTool;
import com.o.util.StringTool;
import com.o.util.TranTool;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBChatService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.User;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.UserUtil;
import com.brinovio.view.CircleImageView;
import com.brinovio.view.NaoNiDialog;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	String tag = "ChatMsgViewAdapter";
	private MediaPlayer mMediaPlayer = null;
	Activity mContext;
	private LayoutInflater mInflater;
	private List<ChatMsgStruct> coll;
	private User targetUser; // 对方的 User
	private User meUser;
	/**
	 * The avatar URLs for the other user and the current user; each row picks one by direction.
	 */
	String hisThumb,myThumb;
	protected ProgressDialog pDialog;

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	public ChatMsgViewAdapter(Activity context, List<ChatMsgStruct> coll,String hisThumb,String myThumb,User targetUser) {
		this.mContext = context;
		this.targetUser = targetUser;
		// The current user is read once, when the adapter is built, and that user's id is later
		// used in the delete URL.
		this.meUser = UserUtil.readUser();
		this.coll = coll;
		this.hisThumb = hisThumb;
		this.myThumb = myThumb;
		mInflater = LayoutInflater.from(context);
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Together with getViewTypeCount returning 2, this makes the list hand back only recycled
	 * views of the same direction. That matters because the left or right layout is chosen only
	 * when a row is first inflated.
	 */
	public int getItemViewType(int position) {
		ChatMsgStruct entity = coll.get(position);
		return entity.isComMeg ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMsgStruct entity = coll.get(position);
		boolean isComMsg = entity.isComMeg;
		ViewHolder viewHolder ;
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.ivThumb = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
			
			viewHolder.tvContentImg = (ImageView) convertView.findViewById(R.id.tv_chatcontent_img);
			// A no-argument ColorDrawable has color 0, which gives the image a transparent
			// background. FIT_XY then stretches the picture to fill the view.
			viewHolder.tvContentImg.setBackgroundDrawable(new ColorDrawable());
			viewHolder.tvContentImg.setScaleType(ImageView.ScaleType.FIT_XY);
			
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.ivThumb.setTag(position);
		viewHolder.tvSendTime.setText(entity.time);
		
		String thumb;
		if(isComMsg)
			thumb = hisThumb;
		else
			thumb = myThumb;
		CustomApplication.instance.getImageLoader().displayImage(thumb, viewHolder.ivThumb, CustomApplication.optionsHead, CustomApplication.afdListener);
		
		// A recycled row may have shown the other kind of content, so both views have their
		// visibility set on every bind.
		if(StringTool.isImg(entity.text)){
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.tvContentImg.setVisibility(View.VISIBLE);
			CustomApplication.instance.getImageLoader().displayImage(entity.text,
					viewHolder.tvContentImg,CustomApplication.optionsWhite, CustomApplication.afdListener);
			viewHolder.tvContentImg.setTag(position);
			viewHolder.tvContentImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer pos = (Integer)v.getTag();
					Bundle b = new Bundle();
					b.putString("imgUrl", coll.get(pos).text);
					b.putString("userID", coll.get(pos).uid);
					TranTool.toAct(mContext, ViewImgActivity.class,b);
				}
			});
		}else{
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvContentImg.setVisibility(View.GONE);
			
			// A voice message shows blank spaces so that the bubble has width, with the playing
			// icon on the left for incoming messages and on the right for outgoing ones.
			if (entity.text.contains(".amr")) {
				viewHolder.tvContent.setText("                             ");
				if (isComMsg) {
					viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_l, 0, 0, 0);
				} else
					viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_r, 0);
			}else{
				viewHolder.tvContent.setText(""+entity.text);
				// This clears any voice icon left over when a recycled row previously showed a
				// voice message.
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				viewHolder.tvTime.setText("");
			}
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String fileName = entity.text; // File name
					if(fileName.contains(".amr")){
						// The URL is cut to the part after its last slash and looked up in the
						// voice save folder. For example, x/y/7.amr becomes getVoiceSavePath() +
						// "7.amr".
						playMusic(ChatHelper.getVoiceSavePath()+ fileName.substring(fileName.lastIndexOf("/")+1));
					}
					
				}
			});
		}
		
		// Only the other user's avatar opens NaoNiDialog. Outgoing rows set the listener to null
		// so that a recycled incoming row's handler does not remain.
		if(isComMsg){
			viewHolder.ivThumb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NaoNiDialog dialog = new NaoNiDialog(mContext,targetUser);
					dialog.show();
				}
			});
		}else{
			viewHolder.ivThumb.setOnClickListener(null);
		}
		
		viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				showDelDialog(position);
				return true;
			}
		});
		viewHolder.tvContentImg.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				showDelDialog(position);
				return true;
			}
		});
		viewHolder.tvTime.setText("");

		return convertView;
	}

	 
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView tvContentImg;
		public TextView tvTime;
		public CircleImageView ivThumb;
		
		public boolean isComMsg = true;
	}

	/**
	 * One player is shared by all rows, so starting a clip stops the one already playing. reset
	 * returns the player to its idle state so that a new data source can be set. prepare runs
	 * synchronously. Any exception is printed and the clip is skipped.
	 */
	private void playMusic(String name) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();// 重置为初始状态
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare(); // 缓冲
			mMediaPlayer.start();// 开始或恢复播放
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 监听播放是否完成
						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 错误响应监听

						@Override
						public boolean onError(MediaPlayer arg0, int arg1,
								int arg2) {
							System.out.println("mMediaPlayer error:--------->arg1:" + arg1 + "   arg2:" + arg2);
							// Returning false from OnErrorListener makes MediaPlayer go on to call
							// the completion listener, which here does nothing.
							return false;
						}
					}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * position is not used: confirming removes every message between meUser and targetUser, not
	 * just the pressed one.
	 */
	private void showDelDialog(final int position){
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setTitle("温馨提示")
		.setIcon(R.drawable.ic_launcher)
		.setMessage("确认删除所有聊天纪录吗？")
		.setPositiveButton("确认", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {	
				//删除聊天纪录，并且在该列表中清除
				doDelChatMsgs();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {	
				dialog.dismiss();
			}
		}).create();
		dialog.show();
		
	}
	
	protected void doDelChatMsgs() {
		RequestParams params = new RequestParams();
		// The URL appends both ids as path segments. For ids 12 and 34 it becomes CHATMSG_DEL +
		// "/12/34".
		String url = ServerPath.CHATMSG_DEL + "/" + meUser.id + "/" + targetUser.id;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showDialog("删除提交中..");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				AppTool.tsMsg(mContext, "删除失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				LogUtils.e("删除==" + responseInfo.result);
				if (ObjTool.isNotNull(responseInfo.result)) {
					AppTool.tsMsg(mContext, "删除成功");
					// Local rows are deleted and the shared list is cleared only after the server
					// returns a result that ObjTool judges non-null.
					DBChatService.deletePsersonItem(mContext, meUser.id, targetUser.id);
					coll.clear();
					notifyDataSetChanged();
				}
			}

		});
	}
	
	void showDialog(String msg) {
		// The ProgressDialog is created on first use and then reused, with its message replaced on
		// each call.
		if (pDialog == null)
			pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(msg);
	}

	void dismissProgressDialog() {
		// This does nothing if no progress dialog has been created yet.
		if (pDialog != null)
			pDialog.dismiss();
	}

}
