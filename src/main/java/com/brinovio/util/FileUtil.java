/*
 * Reads streams into byte arrays and creates, checks, sizes and deletes files and folders on
 * external storage. Many methods take a name relative to the storage root and join it with
 * File.separator, while others such as isFileExist, delFile and deleteSDSubFilesExceptSubDir take
 * absolute paths. Tree deletion funnels through delSDFileRecursion, and both stream readers copy
 * through a 1024-byte buffer. Several methods only log or ignore failures, while those declaring
 * IOException or Exception let them propagate.
 */
package com.brinovio.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件及SD卡相关操作类
 */
public class FileUtil {

	/**
	 * @function 获得InputStream的字节数组
	 * @return 返回byte[]
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads in 1024-byte chunks until end of stream, then closes the input; read exceptions
		// propagate to the caller.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
	
	
	/**
	 * @function 获取InputStream的字节数组, 出现异常时返回null
	 * @param is
	 * @return 返回获取字节数组, 出现异常时返回null
	 */
	public static byte[] readInputStreamNew(InputStream is) {
		byte[] result = null;
		// A null stream returns null immediately without reading.
		if (is == null) {
			return result;
		}
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		int len = -1;
		try {
			while ((len = is.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			result = outSteam.toByteArray();
		} catch (IOException e) {
			Log.e("FileUtil", e.toString());
		} finally {
			closeByteArrayOutputStream(outSteam);
			closeInputStream(is);
		}
		return result;
	}
	/**
	 * @function 关闭byteArrayOutputStream
	 * @param baos
	 */
	private static void closeByteArrayOutputStream(ByteArrayOutputStream baos) {
		if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				Log.e("FileUtil", e.toString());
			}
		}
	}
	/**
	 * @function 关闭InputStream
	 * @param is
	 */
	private static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("FileUtil", e.toString());
			}
		}
	}
	

	/**
	 * @function 在SD卡上创建文件
	 * @param fileName
	 * @return 返回文件路径, SD卡不存在时返回null
	 * @throws IOException
	 */
	public static String createSDCardFile(String fileName) throws IOException {
		String path = null;
		// 判断SD卡是否存在
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = Environment.getExternalStorageDirectory();
			// E.g. fileName a/b.txt yields <root>/a/b.txt; the parent a is created first because
			// createNewFile needs an existing directory.
			path = file.getPath() + File.separator + fileName;
			// 创建文件
			File destFile = new File(path);
			File fielDirect = destFile.getParentFile();

			if (!fielDirect.exists()) {
				fielDirect.mkdirs();
			}
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
		}
		// An existing file is left as is and its path is still returned.
		return path;
	}
	/**
	 * @function 创建指定文件夹,若已存在则不重复创建
	 * @param fileDir
	 * 			文件夹的绝对路径
	 */
	public static void createDirPrefixx(String fileDir) {
		
		File destFilePrefixPath = new File(fileDir);
		if (!destFilePrefixPath.exists()) {
			destFilePrefixPath.mkdirs();
		}

	}
	/**
	 * @function 创建指定文件的父文件夹,若已存在则不重复创建;若文件不存在,创建文件
	 * @param fileAbsoutPath
	 * 			文件的绝对路径
	 * @throws IOException
	 */
	public static void creatFilePrefixx(String fileAbsoutPath) throws IOException {
		
		// The path must contain a slash, since lastIndexOf returns -1 otherwise and substring(0,
		// -1) throws; for /x/y/z.txt the directory is /x/y.
		String fileDir = fileAbsoutPath.substring(0,fileAbsoutPath.lastIndexOf("/"));
		FileUtil.createDirPrefixx(fileDir);
	
		File file=new File(fileAbsoutPath);
		if (!file.exists())
			file.createNewFile();

	}

	/**
	 * @function 获取sdcard上的可用存储空间大小(KB)
	 * @return
	 */
	public static long getFreeSpaceOnSDcard() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The int block counts are widened to double before multiplying so large volumes don't
		// overflow; e.g. 1,000,000 blocks of 4096 bytes give 4,000,000 KB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / 1024;
		return (long) sdFreeMB;
	}

	/**
	 * @function 获取http请求文件URL中的文件名
	 * @param url
	 *            文件的URL
	 * @param fileType
	 *            文件类型后缀,如.jpg或.png等
	 * @return 文件名, URL不以fileType结尾时返回null
	 */
	public static String getUrlFileName(String url, String fileType) {
		String result = null;
		try {
			// A null url throws inside the try and yields null; e.g. a/b/x.png with .png gives
			// x.png, while a url with no slash gives null.
			if (url.endsWith(fileType)) {
				int start = url.lastIndexOf("/");
				if (start != -1) {
					result = url.substring(start + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @function 获取有类型的文件名,如:boy.png--返回:boy.png
	 * @param url
	 * @return
	 */
	public static String getFileNameWithType(String url) {
		String result = null;
		try {
			// Without a slash lastIndexOf is -1, so start + 1 is 0 and the whole string is
			// returned, e.g. boy.png stays boy.png.
			int start = url.lastIndexOf("/");
			result = url.substring(start + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @function 获取无类型的文件名,如:boy.png--返回:boy
	 * @param url
	 * @return
	 */
	public static String getFileNameNoType(String url) {
		String result = null;
		try {
			int start = url.lastIndexOf("/");
			// E.g. img/boy.png: start 3, end 7, result boy. If there is no dot, or the last dot
			// comes before the last slash, substring throws and null is returned.
			int end = url.lastIndexOf(".");
			result = url.substring(start + 1, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @function 判断SD卡是否存在
	 * @return
	 */
	public static boolean isSDExist() {
		// Compares the storage state with MEDIA_MOUNTED ignoring case, so a read-only mount counts
		// as absent.
		return (android.os.Environment.getExternalStorageState()).equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * @function 创建目录
	 * @param fileDir
	 * 			sd卡的后,file文件夹
	 */
	public static void createSDDir(String fileDir) {
		File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		// fileDir is relative to the storage root; mkdirs also creates any missing parents.
		File file = new File(sdDir.getPath() + File.separator + fileDir);// 创建目录
		if (!file.exists()) {// 判断文件是否存在
			file.mkdirs();// 创建文件夹
		}

	}
	
	/**
	 * @function 获取sd卡根路径
	 */
	public static String getSDpath() {
		File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
	
		return sdDir.getPath();
	}
	


	/**
	 * @function 在SD卡上创建文件
	 * @param fileName
	 * 			文件名(若有文件路径,则是包括文件路径的文件名)
	 * @throws IOException 
	 */
	public static void createSDFile(String fileName) throws IOException {
		// Unlike createSDCardFile, no parent directories are made, so createNewFile throws
		// IOException if the parent is missing.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * @function 判断一个文件是否存在
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static boolean isSDDirFileExist(String fileName) {
		boolean status = false;
		// Checks existence only, so a directory with this name also returns true.
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
		status = f.exists();

		return status;
	}

	/**
	 * @function 判断一个绝对路径的文件是否存在
	 * @param path
	 * 			文件的绝对路径
	 * @return
	 */
	public static boolean isFileExist(String path) {
		boolean status = false;
		File f = new File(path);
		status = f.exists();

		return status;
	}

	/**
	 * @function 删除一个指定路径的文件
	 * @param path
	 * 			文件路径
	 */
	public static void delFile(String path) {
		File f = new File(path);
		// A directory here is removed only if it is empty.
		if (f.exists()) {
			f.delete();
		}

	}

	/**
	 * @function 获取一个文件的大小
	 * @param fileName
	 * 
	 * @return
	 */
	public static long getSDFileSize(String fileName) {
		long length = 0;
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
		// A missing file reports 0, the same as an empty file.
		if (f != null && f.exists()) {
			length = f.length();
		}
		return length;
	}
	/**
	 * @function 删除一个文件
	 * @param fileName
	 * 			以sd卡+fileName为路径的文件
	 */
	public static void deleteSDFile(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * @function 删除一个文件或文件夹
	 * @param fileName 
	 * 			以sd卡+fileName为路径的文件
	 */
	public static void deleteSDFiles(String fileName) {

		// Removes the whole tree at storage root plus fileName, including that entry itself.
		File rootFile = new File(FileUtil.getSDpath() + File.separator +fileName);
	
		delSDFileRecursion(rootFile);

	}
	
	/**
	 * @function 删除path目录下的所有.zip文件
	 * @param path
	 * 			sd卡上的相对目录
	 */
	public static void deleteLocalZipFiles(String path) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = Environment.getExternalStorageDirectory();

			File rootFile = new File(file + File.separator + path);
			// Only regular files directly in the directory whose names end in lowercase .zip
			// match; subdirectories are neither matched nor searched.
			File[] files = rootFile.listFiles(new FileFilter() {
				public boolean accept(File fl) {

					boolean result = false;

					if (!fl.isDirectory() && (fl.getName().endsWith(".zip"))) {
						result = true;
					}

					return result;
				}
			});

			// listFiles returns null when the directory is missing or unreadable, in which case
			// nothing is deleted.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					
					files[i].delete();
				}
				
			}

		}

	}
	/**
	 * @function 删除一个指定目录下的所有文件或文件夹
	 * @param fileName
	 * 			文件的路径,文件路径中不含sd卡路径,如:/mnt/sdcard/,在此之前需要判断sd卡路径是否存在
	 * @return
	 */
	public static String deleteFileNoPrefix(String fileName) {
		String msg=null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// fileName is used as an absolute path; the target itself is removed too, not only its
			// contents.
			File rootFile = new File(fileName);
			delSDFileRecursion(rootFile);
		}else{msg="\u8def\u5f84\u4e0d\u5b58\u5728,\u5220\u9664\u5931\u8d25";}
		return msg;
	}

	
	/**
	 * @function 删除一个文件夹(须指定路径)
	 * @param file 文件的路径,包括文件夹
	 */
	public static void delSDFileRecursion(File file) {
	
		// Depth-first: children are deleted before their directory because File.delete fails on a
		// non-empty directory; delete results are ignored.
		if (file.isDirectory()){
			File[] listFiles = file.listFiles();
			// listFiles() 在目录不可读时返回null
			if (listFiles != null) {
				for(int i=0;i<listFiles.length;i++){
					
					delSDFileRecursion(listFiles[i]);
				}
			}
			file.delete();
		}else{
			file.delete();
		}
	}

	/**
	 * @function 删除指定目录下的所有文件
	 */
	public static void deleteSDSubFilesExceptSubDir(String fileName) {

		File rootFile = new File(fileName);
		if (rootFile.exists()) {

			// Deletes only the direct regular files of the directory; subdirectories and
			// everything inside them are kept.
			File[] files = rootFile.listFiles(new FileFilter() {
				public boolean accept(File fl) {

					boolean result = false;

					if (!fl.isDirectory()) {
						result = true;
					}

					return result;
				}
			});

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}

			}

		}
	}

	/**
	 * @function 获取sdcard上的可用存储空间大小(KB)
	 * @return
	 */
	public static long getSDFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Same kilobyte computation as getFreeSpaceOnSDcard.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / 1024;
		return (long) sdFreeMB;
	}
}
