package com.o.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存文件读写(UTF-8)
 */
public class CacheFileUtils {

	/** 读取整个文件 */
	public static String readTextFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/** 覆盖写入文件, 父目录不存在时创建 */
	public static void writeTextFile(File file, String str) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(str.getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}
}
