// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads through Universal-Image-Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).handler(new Handler(Looper.getMainLooper())).build();

	public BitmapUtils(Context context) {
	}

	/**
	 * Loads uri (the first item of a comma list) and answers callBack on the main thread. The load is keyed by the
	 * container, as in xUtils: a newer display on the same (recycled) container supersedes the older one, which then
	 * answers nothing.
	 */
	public <T extends View> void display(final T container, String uri, final BitmapLoadCallBack<T> callBack) {
		final String first = uri == null ? "" : uri.split(",")[0].trim();
		ImageLoader loader = ImageLoader.getInstance();
		final BitmapLoadFrom from = MemoryCacheUtils.findCachedBitmapsForImageUri(first, loader.getMemoryCache()).isEmpty()
				? BitmapLoadFrom.URI : BitmapLoadFrom.MEMORY_CACHE;
		DisplayMetrics dm = container.getResources().getDisplayMetrics();
		NonViewAware aware = new NonViewAware(first, new ImageSize(dm.widthPixels, dm.heightPixels), ViewScaleType.CROP) {
			@Override
			public int getId() {
				return container.hashCode();
			}
		};
		loader.displayImage(first, aware, OPTIONS, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					callBack.onLoadCompleted(container, first, loadedImage, new BitmapDisplayConfig(), from);
				} else {
					callBack.onLoadFailed(container, first, null);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, first, null);
			}
		});
	}
}
