package com.share.uitool.view.urlimage;

import android.content.Context;

import java.io.InputStream;

/**
 * Url下载接口
 */
public interface UrlDownloader {
	/**
	 * 是否可以将下载图片缓存.
	 * If you wish to download the file and cache it on disk manually, 
	 * return false here, and call AsyncHttpResponse streaming directly.
	 * @return true if file is to be cached. false if file is not to be cached.
	 */
	public boolean allowCache();

	/**
	 * Determine whether or not a url should be downloaded with this downloader.
	 * @param url The url to be considered
	 * @return true if this downloader should download the url, false if it should use another downloader.
	 */
	public boolean canDownloadUrl(String url);

	/**
	 * Passed to download. Implementations hand the stream for the url to onDownloadComplete, which
	 * is distinct from the downloadComplete Runnable.
	 */
	public static interface UrlDownloaderCallback {
		public void onDownloadComplete(UrlDownloader downloader, InputStream in, String url);
	}
	
	/**
	 * Download the specified url. If allowCache return true, the loader will manage the cache.
	 * the result must be provided on the main thread.
	 */
	public void download(Context context, String url, String filename, UrlDownloaderCallback callback, Runnable downloadComplete);
}
