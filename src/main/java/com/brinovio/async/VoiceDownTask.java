/*
 * Downloads each voice URL in a list into the audio save directory on a background thread and then
 * sets the inherited result and flag. Files already on disk are skipped. If one download fails, it
 * is logged, its partial file is deleted and the loop moves on. Only an exception outside the
 * per-file handling, such as a first parameter that is not a list, sets the failed flag.
 */
package com.brinovio.async;

import android.util.Log;

import com.o.net.NetCallBack;
import com.o.util.down.FileSavePathHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 下载语音声音
 */
public class VoiceDownTask extends BaseTask {
	String tag = "VoiceDownTask";
	public VoiceDownTask(NetCallBack callBack){
		this.callback=callBack;
	}
	@Override
	protected Object doInBackground(Object... params) {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<String> voiceList = (ArrayList<String>) params[0];
				if (voiceList != null && voiceList.size() > 0) {
					for(String voicdUrlPath:voiceList){
							
							// The name is the text after the last '/', so ".../v/abc.amr" gives
							// "abc.amr". Two URLs ending in the same name map to one file, and the
							// second is skipped.
							String fileName = voicdUrlPath.substring(voicdUrlPath.lastIndexOf("/") + 1);// 文件名称
							FileOutputStream fos = null;
							File file = null;
							try {
								 file = new File(FileSavePathHelper.getAudioSavePath(), fileName);
							     // Any existing file with this name counts as downloaded, whatever
							     // its size.
							     if(file.exists()){
							    	 Log.d(tag,"已经下载-------------->"+voicdUrlPath);
							     }else{
									 // The output file is created before connecting, so a non-null
									 // fos in the catch means a possibly partial file exists on
									 // disk.
									 fos = new FileOutputStream(file);
									URL myFileUrl = new URL(voicdUrlPath);
									HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
									conn.setDoInput(true);
									conn.setRequestMethod("GET");
									conn.setConnectTimeout(5*1000);
									conn.connect();
									
									InputStream is = conn.getInputStream();
									byte[] buffer = new byte[1024];
									int len = 0;
									// The copy stops as soon as read returns 0 or -1.
									while ((len = is.read(buffer)) > 0) {
										fos.write(buffer, 0, len);
									}
									fos.flush();
									Log.d(tag,"下载voice成功..."+voicdUrlPath);
							     }
							} catch (Exception e) {
								Log.d(tag,"下载voice错误..."+e.getMessage());
								e.printStackTrace();
								// 下载失败: 删掉没下完的文件, 下次重新下载
								if (fos != null) {
									file.delete();
								}
							}finally{
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
					}
				}
				// This is reached even when every download failed, because per-file errors are
				// caught inside the loop.
				result = "下载成功";
				flag = FLAG_SUCCESS;
			} catch (Exception e) {
				trackError(e);
				flag = FLAG_FAILED;
				result = failedStr;
			}
		return result;
	}

}
