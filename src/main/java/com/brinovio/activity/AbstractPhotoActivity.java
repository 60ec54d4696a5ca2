/*
 * Base activity that gets a picture from the camera or the gallery and hands a shrunk copy to the
 * subclass. takePhoto creates an empty MediaStore image row, asks the camera to write into it and
 * keeps its Uri in photoUri. pickPhoto opens the gallery picker instead. onActivityResult forwards
 * only RESULT_OK replies carrying one of the two request codes to doPhoto. doPhoto resolves a file
 * path through the DATA column, accepts only .png/.jpg names, scales the image down and passes the
 * resulting path to donePhoto. photoUri survives activity recreation through the saved instance
 * state.
 */
package com.brinovio.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brinovio.common.CommonData;
import com.brinovio.util.BitmapUtil;

import java.io.IOException;

/**
 * 拍照/选图的页面基类：拍照(11)、相册(22)，取得图片路径后压缩，交给 donePhoto
 */
public abstract class AbstractPhotoActivity extends BaseActivity {
	/**
	 * The two request codes tell onActivityResult which launch a reply belongs to; any other code
	 * is ignored there.
	 */
	private static final int REQ_TAKE_PHOTO = 11;
	private static final int REQ_PICK_PHOTO = 22;
	/** 压缩后最长边 */
	private static final int MAX_SIDE = 800;
	/**
	 * Target row for the camera's output; stays null until takePhoto runs with storage mounted,
	 * and is restored after recreation.
	 */
	private Uri photoUri;

	/** 拍照 */
	protected void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android的相机
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The row is created before launching so the camera writes its full-size JPEG into it,
			// and doPhoto can later look up the file path from the same Uri.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, REQ_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/** 从相册选图 */
	protected void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQ_PICK_PHOTO);
	}

	/** 取得图片路径，检查格式后压缩并交给 donePhoto */
	protected void doPhoto(int requestCode, Intent data) {
		Uri uri = photoUri;
		// A gallery reply always takes its Uri from the returned Intent, even if an older camera
		// Uri is still held; a camera reply also falls back to the Intent when photoUri is null.
		if (requestCode == REQ_PICK_PHOTO || uri == null) {
			uri = data == null ? null : data.getData();
			if (uri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		String picPath = null;
		// Only the DATA column is queried to turn the content Uri into a file path; picPath stays
		// null when the cursor is null or has no rows.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				picPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		// The match is case-sensitive on exactly these four endings, so names such as ".jpeg" or
		// ".Jpg" fall to the error toast.
		if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG")
				|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			donePhoto(beforeDonePhotoCompress(picPath));
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/** 按比例缩小后存为 PHOTO_PATH/PHOTO_TEMP_NAME，失败时返回原图 */
	protected String beforeDonePhotoCompress(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass decodes only the bounds, so no pixel memory is used to learn the size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until the longer side fits 800. Example: 3000x2000 gives 3000/1
		// > 800, 3000/2 = 1500 > 800, 3000/4 = 750, so sample is 4 and the bitmap is about
		// 750x500. If the bounds could not be read, the sizes are not above 800 and sample stays
		// 1.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		// An undecodable file is passed through unchanged rather than aborting the flow.
		if (bmp == null) {
			return path;
		}
		// The target path is fixed, so every compressed photo is written to the same file name.
		String tmp = CommonData.PHOTO_PATH + CommonData.PHOTO_TEMP_NAME;
		try {
			BitmapUtil.storeToSD(tmp, bmp);
			return tmp;
		} catch (IOException e) {
			return path;
		} finally {
			// Runs after the return value is chosen, freeing pixel memory on both the success and
			// the IOException path.
			bmp.recycle();
		}
	}

	/** 图片已就绪(压缩后的路径) */
	protected abstract void donePhoto(String photoPath);

	/** 相机在前台时本页可能被回收重建: 记住拍照的 Uri */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * Reads back the Uri stored in onSaveInstanceState, so a camera reply arriving after
	 * recreation still finds its target row.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoUri = savedInstanceState.getParcelable("photoUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed replies never reach doPhoto, so the subclass gets donePhoto only for
		// a delivered image.
		if (resultCode == RESULT_OK && (requestCode == REQ_TAKE_PHOTO || requestCode == REQ_PICK_PHOTO)) {
			doPhoto(requestCode, data);
		}
	}
}
