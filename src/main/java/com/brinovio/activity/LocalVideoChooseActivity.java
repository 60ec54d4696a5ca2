/*
 * Lists the device's videos in a grid and returns the tapped one's path as videoPath. LoadTask
 * queries the media store, newest first, on a background thread and fills paths and thumbs side by
 * side. It sets VideoAdapter once loading is done, and the adapter reads both lists at the same
 * position.
 */
package com.brinovio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovio.apps.R;

import java.util.ArrayList;

/**
 * 选择本地视频，返回 videoPath
 */
public class LocalVideoChooseActivity extends BaseActivity {
	GridView gv;
	ArrayList<String> paths = new ArrayList<String>();
	/**
	 * thumbs.get(i) is the thumbnail of paths.get(i), so both lists must grow together.
	 */
	ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_video);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		gv = (GridView) findViewById(R.id.gv);
		// The empty view shows while the grid has no adapter or no items, including during
		// loading.
		gv.setEmptyView(findViewById(R.id.iv));
	}

	@Override
	protected void initPaneData() {
		super.initPaneData();
		header.headTitleTv.setText("本地视频");
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				setResult(RESULT_OK, new Intent().putExtra("videoPath", paths.get(pos)));
				finish();
			}
		});
		showProgressDialog();
		new LoadTask().execute();
	}

	/** 查询媒体库中的视频并生成缩略图 */
	class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media.DATA }, null, null,
					MediaStore.Video.Media.DATE_MODIFIED + " DESC");
			if (c != null) {
				while (c.moveToNext()) {
					String path = c.getString(0);
					paths.add(path);
					// createVideoThumbnail can return null for an unreadable file, which leaves
					// that cell's image blank.
					thumbs.add(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
				}
				c.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// The adapter is set only after the background work finishes, so the grid never reads
			// the lists while they grow.
			gv.setAdapter(new VideoAdapter());
		}
	}

	class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video, parent, false);
			}
			String path = paths.get(position);
			((ImageView) convertView.findViewById(R.id.thumb_iv)).setImageBitmap(thumbs.get(position));
			((TextView) convertView.findViewById(R.id.name_tv)).setText(path.substring(path.lastIndexOf('/') + 1));
			return convertView;
		}
	}
}
