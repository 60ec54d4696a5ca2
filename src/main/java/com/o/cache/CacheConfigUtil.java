/*
 * Caches response strings on external storage, one file per URL, named by the MD5 of the URL
 * inside a fixed directory. saveUrlCache Base64-encodes the data and writes it, and getUrlCache
 * reads the same file back and decodes it. Both resolve the directory through getCacheFilePath,
 * which gives null when storage is not mounted, so then nothing is read or written. clearCache
 * walks that directory and deletes its files. Failures are printed, not thrown.
 */
package com.o.cache;

import android.os.Environment;
import android.util.Log;

import com.o.util.BASE64Tool;
import com.o.util.MD5Tool;
import com.o.util.ObjTool;

import java.io.File;
import java.io.IOException;

public class CacheConfigUtil {

	private static final String TAG = CacheConfigUtil.class.getName();
	
	/** 缓存过期时间 */
	public static final int CONFIG_CACHE_SHORT_TIMEOUT = 300000;// 5分钟缓存
	public static final int CONFIG_CACHE_MEDIUM_TIMEOUT = 7200000;// 2小时缓存
	public static final int CONFIG_CACHE_ML_TIMEOUT = 86400000;// 24小时缓存
	public static final int CONFIG_CACHE_MAX_TIMEOUT = 604800000;// 一个礼拜缓存

	public static enum ConfigCacheModel {
		CONFIG_CACHE_MODEL_SHORT,CONFIG_CACHE_MODEL_MEDIUM,CONFIG_CACHE_MODEL_ML,CONFIG_CACHE_MODEL_LONG;
	}
	
	
	
	/**
	 * 获取缓存
	 * @param urlString
	 */
	public static String getUrlCache(String urlString) {
		String path = getCacheFilePath();
		String result = null;
		if(urlString != null && path != null) {
			// Builds the same path-plus-digest name as saveUrlCache, so a URL maps back to the
			// file written for it.
			String key = path + MD5Tool.md5(urlString);
			File file = new File(key);
			/** 判断是否有缓存文件 */
			if (file.exists() && file.isFile()) {
				try {
					String cacheDate = CacheFileUtils.readTextFile(file);
					if(ObjTool.isNotNull(cacheDate)) {
						// The file holds Base64 text from saveUrlCache; decoding restores the
						// saved string, and on any failure result stays null.
						result = BASE64Tool.decryptBASE64(cacheDate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return result;
	}
	
	/**
	 * 保存Url请求
	 * @param url
	 */
	public static void saveUrlCache(String url,String data) {
		String path = getCacheFilePath();
		if(path != null) {
			File cachefile = new File(path);
			// If the directory cannot be made, the write below throws and is only logged.
			if (!cachefile.exists()) {
				/** 判断sdcard是否可用 */
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					cachefile.mkdirs();
				}
			}
			String key = path + MD5Tool.md5(url);
			File file = new File(key);
			try {
				CacheFileUtils.writeTextFile(file, BASE64Tool.encryptBASE64(data));
			} catch (IOException e) {
				Log.d(TAG, "write " + file.getAbsolutePath() + " data failed!");
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取缓存路径
	 */
	private static String getCacheFilePath() {
		String path = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)
				&& CacheConstants.ENVIROMENT_DIR_CACHE != null) {
			// Example: a storage root of /sdcard gives /sdcard/cache/file/, whose trailing slash
			// lets the digest be appended directly.
			path = Environment.getExternalStorageDirectory()
					+ CacheConstants.ENVIROMENT_DIR_CACHE;
		}
		return path;
	}
	
	/**
	 * 清空所有缓存
	 */
	public static void clearCache() {
		String path = getCacheFilePath();
		if(path != null) {
			File cacheFile = new File(path);
			clearCacheAllFile(cacheFile);
		}
	}
	
	/**
	 * 清空缓存文件
	 * @param cacheFile
	 */
	private static void clearCacheAllFile(File cacheFile) {
		// Deletes files depth-first; directories, including the cache root itself, are kept.
		if(cacheFile.exists()) {
			if(cacheFile.isFile()) {
				cacheFile.delete();
			}else if(cacheFile.isDirectory()) {
				File[] childFiles = cacheFile.listFiles();
				for(int i = 0;i < childFiles.length; i ++) {
					clearCacheAllFile(childFiles[i]);
				}
			}
		}
	}
	
	
	
}
