/*
 * Shows the picture from the imgUrl extra through the app's image loader and lets the user save it
 * as a JPEG. The loading listener keeps the loaded Bitmap, and the save button works only once it
 * is set. Tapping the picture area closes the page.
 */
package com.brinovio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.o.util.AppTool;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.common.CommonData;
import com.brinovio.util.BitmapUtil;

import java.io.IOException;

/**
 * 查看大图(imgUrl)，可保存到本地
 */
public class ViewImgActivity extends BaseActivity implements View.OnClickListener {
	ImageView imgIv;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view_img);
		init();
	}

	@Override
	protected void findViews() {
		// super.findViews is not called, so header stays null and the base title bar setup is
		// skipped.
		imgIv = (ImageView) findViewById(R.id.iv);
	}

	@Override
	protected void initPaneData() {
		findViewById(R.id.line_parent).setOnClickListener(this);
		findViewById(R.id.saveImgBtn).setOnClickListener(this);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		CustomApplication.instance.getImageLoader().displayImage(imgUrl, imgIv, CustomApplication.optionsBlack,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bitmap = loadedImage;
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.line_parent) {
			finish();
		} else if (bitmap == null) {
			AppTool.tsMsg(mContext, "图片还未加载完成");
		} else {
			// The name comes from the current time in milliseconds, so each save normally gets its
			// own file.
			String path = CommonData.PHOTO_PATH + System.currentTimeMillis() + ".jpg";
			try {
				BitmapUtil.storeToSD(path, bitmap);
				AppTool.tsMsg(mContext, "图片已保存到" + path);
			} catch (IOException e) {
				AppTool.tsMsg(mContext, "保存失败");
			}
		}
	}
}
