/*
 * Public mutable settings for the cache directory and a key string.
 */
package com.o.cache;

public class CacheConstants {
	
	public static String ENVIROMENT_DIR_CACHE = "/cache/file/";
	public static String KEY = "_yafl_";
}
