package com.brinovio.view;

import android.app.Activity;
import android.view.View;

import com.brinovio.apps.R;

/**
 * 视频选择框: 录制(photo_con) / 本地视频(local_img_con), 点击由调用者处理
 */
public class PopupWindowSelectVideo extends PopupWindowSelectPic {

	public PopupWindowSelectVideo(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popwin_video_or_pick);
	}
}
